/*
 * Writes invoiced quantities from settlement bills or invoice requests back onto their source
 * receipt or reversal bills. For each document, entry quantities are grouped by source bill type
 * and then by source entry id. For the invoicing operation, source entries already referenced by a
 * pur_check entry are excluded. writeBack then loads each source bill type's matching entries and
 * adds or subtracts the summed quantity on suminvoiceqty, leaving an entry unchanged when the
 * result would exceed its quantity. Finally it saves the loaded bills through
 * SRMStoreDataTraceHelper.
 */
package kd.scm.common.util.invoice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.store.SRMStoreDataTraceHelper;

public class RelateInvoiceWriteBackUtil {

    /**
     * Passed as flag to writeBackInvoiceAmtAndQty; a null flag leaves suminvoiceqty unchanged.
     */
    public static final Boolean ADD_OP = Boolean.TRUE;				// 增加操作
    public static final Boolean DEL_OP = Boolean.FALSE;				// 删除操作
    public static final String FROM_CHECK_OP = "from_check_op";		// 源操作类型-审核(保存)
    public static final String FROM_INVOICE_OP = "from_invoice_op";	// 源操作类型-开票

    private static Log log = LogFactory.getLog(RelateInvoiceWriteBackUtil.class);

    /**
     * 写入发票回写信息
     *
     * @param dyoList 结算单/开票申请单
     * @param flag 加减标志
     * @param srcOp 开票/审核(保存)
     */
    public static void writeBackInvoiceAmtAndQty( List<DynamicObject> dyoList, Boolean flag, String srcOp ) {
        // A null or empty list writes nothing back.
        if( null == dyoList || 0 == dyoList.size() ) {
            log.info("method:RelateInvoiceWriteBackUtil.writeBackInvoiceAmtAndQty dyoList is null");
            return ;
        }
        for( DynamicObject dyo : dyoList ) { // 按进货/红冲单归集结算/发票信息
            // Created per document, so quantities are never merged across documents.
            HashMap<String, HashMap<String, BigDecimal> > inOrRevMap = new HashMap<>(1024); // 进货/红冲单回写信息
            // The entity name picks the entry collection: pur_check uses materialentry, any other
            // entity uses entryentity1.
            String entityKey = dyo.getDataEntityType().getName();
            String entryEntityName = "entryentity1"; // 默认为开票申请分录
            boolean isPurCheckFlag = false; // 用于标识当前遍历单据是否是结算单
            if( null != entityKey && "pur_check".equals(entityKey) ) {
                entryEntityName = "materialentry"; // 结算单分录
                isPurCheckFlag = true;
            }
            DynamicObjectCollection dyoCol = dyo.getDynamicObjectCollection(entryEntityName);
            if( null == dyoCol || dyoCol.size() == 0 ) {
                continue;
            }
            List<String> srcEntryIds = new ArrayList<>(1024);	// 所有源分录ID，用于从库中查询已经生成结算单的分录
            List<String> existCheckEntryIds = new ArrayList<>(1024);  // 已生成结算单的源分录ID
            // Settlement fields have no suffix, while invoice request fields end in "1", for
            // example qty1, srcbilltype1 and srcentryid1.
            String proIndex = isPurCheckFlag ? "" : "1"; // 结算字段后缀索引
            for( DynamicObject temp : dyoCol ) { // 按进货/红冲单归集本次发票的开票数量
                BigDecimal invoiceQty = temp.getBigDecimal("qty" + proIndex);
                String srcBillType = temp.getString("srcbilltype" + proIndex);
                // Entries with no source bill type are left out of both the grouping and
                // srcEntryIds.
                if( StringUtils.isEmpty(srcBillType) ) { // 来源单据类型为空的单据直接略过
                    continue;
                }
                String srcEntryId = temp.getString("srcentryid" + proIndex);
                srcEntryIds.add(srcEntryId);
                HashMap<String, BigDecimal> inOrRevEntryMap = inOrRevMap.get(srcBillType);
                if( null == inOrRevEntryMap ) {
                    inOrRevEntryMap = new HashMap<>(1024);
                }
                // key:为进货/红冲单分录，value:为数量
                // 再次出现，累加开票数量
                BigDecimal oldInvoiceEntryQty = inOrRevEntryMap.get(srcEntryId);
                // Repeated source entries accumulate; two lines on the same source entry with
                // quantities 3 and 2 store 5.
                oldInvoiceEntryQty = null == oldInvoiceEntryQty ? invoiceQty : oldInvoiceEntryQty.add(invoiceQty);
                inOrRevEntryMap.put(srcEntryId, oldInvoiceEntryQty);
                // Putting the map back is needed so a newly created inner map is kept.
                inOrRevMap.put(srcBillType, inOrRevEntryMap);
            }
            // For any other srcOp the exclusion list stays empty, so every grouped source entry is
            // written back.
            if( StringUtils.isNotBlank(srcOp) && FROM_INVOICE_OP.equals(srcOp) ) {
                // 开票操作需要检查进货/红冲单分录是否已经生成结算
                DynamicObjectCollection cols = QueryServiceHelper.query(
                        "pur_check",
                        "materialentry.srcentryid srcentryid",
                        new QFilter[]{
                                new QFilter("materialentry.srcentryid", "in", srcEntryIds)
                        }
                );
                if( null != cols && cols.size() > 0 ) {
                    for( DynamicObject temp : cols ) {
                        Object srcEntryId = temp.get("srcentryid");
                        if( null != srcEntryId ) {
                            existCheckEntryIds.add(srcEntryId.toString());
                        }
                    }
                }
            }
            for( Map.Entry<String, HashMap<String, BigDecimal> > tempMap : inOrRevMap.entrySet() ) {
                // The same exclusion list is passed for every source bill type of this document.
                writeBack(tempMap.getKey(), tempMap.getValue(), existCheckEntryIds, flag);
            }
        }
    }

    private static void writeBack( String entityKey, HashMap<String, BigDecimal> writeBackMap,
                                   List<String> unWriteList, Boolean flag ) {
        if( StringUtils.isEmpty(entityKey) ) {
            log.info("RelateInvoiceWriteBackUtil.writeBack method failed to execute, cause by empty entityKey");
            return ;
        }
        if( null == writeBackMap || writeBackMap.size() == 0 ) {
            log.info("RelateInvoiceWriteBackUtil.writeBack method failed to execute, cause by empty writeBackMap");
            return ;
        }
        // keySet is a view of writeBackMap, so removeAll also drops the excluded entries from the
        // map. Their later lookup therefore returns null and they are skipped.
        Set<String> ids = writeBackMap.keySet();
        if( null != unWriteList && unWriteList.size() > 0 ) {
            ids.removeAll(unWriteList);
        }
        // Entry ids must parse as long values after trimming.
        Set<Long> idList = ids.stream().map(s -> Long.parseLong(s.trim())).collect(Collectors.toSet());
        QFilter filter = new QFilter("materialentry.id", "in", idList);

        String queryStr = "billno,billstatus,materialentry.id, materialentry.qty,materialentry.suminvoiceqty";
        DynamicObject[] dyoList = BusinessDataServiceHelper.load(
                entityKey,
                queryStr,
                new QFilter[]{filter}
        );
        if( null == dyoList || dyoList.length == 0 ) {
            log.info("RelateInvoiceWriteBackUtil.writeBack method failed to execute, cause by empty db query result");
            return ;
        }
        for( DynamicObject temp : dyoList ) {
            // Each loaded bill may also carry entries outside the filter; those find no value in
            // writeBackMap and are skipped.
            DynamicObjectCollection cols = temp.getDynamicObjectCollection("materialentry");
            if( null == cols || cols.size() == 0 ) { // 单据分录为空跳出
                continue ;
            }
            for( DynamicObject col : cols ) {
                BigDecimal oldQty = col.getBigDecimal("suminvoiceqty");
                // Absolute values let red reversal entries with negative quantities be bounded by
                // their magnitude.
                BigDecimal totalQty = col.getBigDecimal("qty").abs();
                String entryId = col.getString("id");
                BigDecimal originalQty = writeBackMap.get(entryId);
                if( null == originalQty || originalQty.compareTo(BigDecimal.ZERO) == 0 ) {
                    continue ;
                }
                // The absolute value is used, so a negative reversal quantity still raises
                // suminvoiceqty on add and lowers it on delete.
                BigDecimal qty = originalQty.abs();
                if( ADD_OP.equals(flag) ) {
                    if( null != qty ) {
                        oldQty = oldQty.add(qty);
                    }
                } else if( DEL_OP.equals(flag) ) {
                    if( null != qty ) {
                        oldQty = oldQty.subtract(qty);
                    }
                }
                // Only the upper bound is checked. With qty 10 and suminvoiceqty 8, adding 3 gives
                // 11, so the entry keeps 8; deleting 3 gives 5 and is stored.
                if( totalQty.compareTo(oldQty) < 0 ) {
                    continue ;
                }
                col.set("suminvoiceqty", oldQty);
            }
        }
        // Saves every loaded bill, including bills where no entry changed.
        SRMStoreDataTraceHelper.saveStoreData(dyoList);
    }
}

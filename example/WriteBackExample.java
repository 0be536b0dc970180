/*
 * Saves a pur_instock receipt whose one material entry, id 11, holds qty 10. It then writes back a
 * pur_check whose two lines of 3 and 2 name that entry as their source, and reloads the receipt to
 * print the entry's suminvoiceqty. The receipt is saved first, so the write-back has a stored
 * source entry to update.
 */
import java.math.BigDecimal;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.invoice.RelateInvoiceWriteBackUtil;

/**
 * Settles 3 and 2 of a receipt entry's 10 and prints its suminvoiceqty: 5.
 */
public class WriteBackExample {

    public static void main( String[] args ) {
        DynamicObject receipt = new DynamicObject("pur_instock");
        receipt.set("id", 1L);
        DynamicObject entry = new DynamicObject("materialentry");
        entry.set("id", 11L);
        entry.set("qty", new BigDecimal("10"));
        receipt.getDynamicObjectCollection("materialentry").add(entry);
        // Without this save the store holds no receipt, so the load at the end would find nothing
        // to print.
        SaveServiceHelper.save(new DynamicObject[]{receipt});

        DynamicObject check = new DynamicObject("pur_check");
        for( String qty : new String[]{"3", "2"} ) {
            DynamicObject line = new DynamicObject("materialentry");
            line.set("qty", new BigDecimal(qty));
            line.set("srcbilltype", "pur_instock");
            line.set("srcentryid", 11L);
            check.getDynamicObjectCollection("materialentry").add(line);
        }
        RelateInvoiceWriteBackUtil.writeBackInvoiceAmtAndQty(Collections.singletonList(check),
                RelateInvoiceWriteBackUtil.ADD_OP, RelateInvoiceWriteBackUtil.FROM_CHECK_OP);

        // The filter keeps only receipts holding entry 11, and [0] takes the first of them, so an
        // empty result would throw here.
        DynamicObject loaded = BusinessDataServiceHelper.load("pur_instock", "materialentry.suminvoiceqty",
                new QFilter[]{new QFilter("materialentry.id", "in", Collections.singletonList(11L))})[0];
        System.out.println(loaded.getDynamicObjectCollection("materialentry").get(0).getBigDecimal("suminvoiceqty"));
    }
}

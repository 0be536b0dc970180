/*
 * Saves written-back documents, then logs the count and the entity name.
 */
package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SRMStoreDataTraceHelper {

    private static Log log = LogFactory.getLog(SRMStoreDataTraceHelper.class);

    /**
     * 保存单据并记录留痕
     *
     * @param dyoList 回写后的进货/红冲单
     */
    public static void saveStoreData( DynamicObject[] dyoList ) {
        SaveServiceHelper.save(dyoList);
        // The name comes only from the first element, so an empty array throws here after the
        // save, and mixed types are logged under the first one's name.
        log.info("method:SRMStoreDataTraceHelper.saveStoreData saved " + dyoList.length + " "
                + dyoList[0].getDataEntityType().getName());
    }
}

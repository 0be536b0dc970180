/*
 * Runs RelateInvoiceWriteBackUtil.writeBackInvoiceAmtAndQty against the in-memory
 * SaveServiceHelper store and checks the suminvoiceqty it leaves on pur_instock receipt entries.
 * Each test saves receipts and builds a settlement (pur_check) or invoice-application document
 * whose lines point back at receipt entries through srcbilltype and srcentryid. It then runs the
 * write-back once or twice and reads the stored entry back. The cases cover adding, subtracting
 * with DEL_OP, ignoring lines with no source type, skipping entries already settled when the
 * source is an invoice, and a negative-quantity entry held at its magnitude.
 */
package kd.scm.common.util.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class RelateInvoiceWriteBackUtilTest {

    /**
     * The store is static and shared, so it is cleared before each test to keep one test's
     * receipts out of the next.
     */
    @BeforeEach
    void clearStore() {
        SaveServiceHelper.STORE.clear();
    }

    @Test
    void settlementAddsSummedQtyToSourceEntry() {
        saveReceipt(11L, 10, 0);
        write(RelateInvoiceWriteBackUtil.ADD_OP, RelateInvoiceWriteBackUtil.FROM_CHECK_OP,
                check(new Object[]{3, "pur_instock", 11L}, new Object[]{2, "pur_instock", 11L}));
        // The two lines add 3 + 2 = 5 to entry 11, which started at 0.
        assertEquals(new BigDecimal(5), sumInvoiceQty(11L));
    }

    @Test
    void reversalSubtractsQty() {
        saveReceipt(11L, 10, 5);
        write(RelateInvoiceWriteBackUtil.DEL_OP, RelateInvoiceWriteBackUtil.FROM_CHECK_OP,
                check(new Object[]{3, "pur_instock", 11L}));
        // The entry starts at 5, and DEL_OP takes the line's 3 away: 5 - 3 = 2.
        assertEquals(new BigDecimal(2), sumInvoiceQty(11L));
    }

    @Test
    void invoicingSkipsEntriesAlreadySettled() {
        saveReceipt(11L, 10, 0);
        saveReceipt(12L, 10, 0);
        // This saved check references entry 11, which is what marks 11 as settled; it needs id 100
        // because the store keys documents by their id.
        DynamicObject settled = check(new Object[]{4, "pur_instock", 11L});
        settled.set("id", 100L);
        SaveServiceHelper.save(new DynamicObject[]{settled});
        // Invoice-application lines sit under entryentity1 with fields ending in 1, so they are
        // built with that suffix.
        write(RelateInvoiceWriteBackUtil.ADD_OP, RelateInvoiceWriteBackUtil.FROM_INVOICE_OP,
                document("pur_invoiceapply", "entryentity1", "1",
                        new Object[]{4, "pur_instock", 11L}, new Object[]{4, "pur_instock", 12L}));
        // Entry 11 stays at 0 because the saved check already covers it, while entry 12 takes the
        // invoice line's 4.
        assertEquals(new BigDecimal(0), sumInvoiceQty(11L));
        assertEquals(new BigDecimal(4), sumInvoiceQty(12L));
    }

    @Test
    void skipsLineWithoutSourceBillType() {
        saveReceipt(11L, 10, 0);
        write(RelateInvoiceWriteBackUtil.ADD_OP, RelateInvoiceWriteBackUtil.FROM_CHECK_OP,
                check(new Object[]{3, "pur_instock", 11L}, new Object[]{2, null, 11L}));
        // Only the 3 lands, because the line whose srcbilltype is null adds nothing.
        assertEquals(new BigDecimal(3), sumInvoiceQty(11L));
    }

    @Test
    void redOffsetEntryIsCappedByItsMagnitude() {
        saveReceipt(11L, -10, 7);
        write(RelateInvoiceWriteBackUtil.ADD_OP, RelateInvoiceWriteBackUtil.FROM_CHECK_OP,
                check(new Object[]{3, "pur_instock", 11L}));
        // The entry's qty of -10 caps it at 10, so 7 + 3 reaches exactly 10, and the second write
        // of 1 cannot push it past 10.
        assertEquals(new BigDecimal(10), sumInvoiceQty(11L));
        write(RelateInvoiceWriteBackUtil.ADD_OP, RelateInvoiceWriteBackUtil.FROM_CHECK_OP,
                check(new Object[]{1, "pur_instock", 11L}));
        assertEquals(new BigDecimal(10), sumInvoiceQty(11L));
    }

    /** Saves a pur_instock document, its id that of its one materialentry row. */
    private static void saveReceipt( long entryId, int qty, int sumInvoiceQty ) {
        DynamicObject receipt = new DynamicObject("pur_instock");
        // The document id equals the entry id, so sumInvoiceQty can find the document in the store
        // by the entry id alone.
        receipt.set("id", entryId);
        DynamicObject entry = new DynamicObject("materialentry");
        entry.set("id", entryId);
        entry.set("qty", qty);
        entry.set("suminvoiceqty", sumInvoiceQty);
        receipt.getDynamicObjectCollection("materialentry").add(entry);
        SaveServiceHelper.save(new DynamicObject[]{receipt});
    }

    private static BigDecimal sumInvoiceQty( long entryId ) {
        // This reads the stored object directly. assertEquals uses BigDecimal.equals, which also
        // compares scale, so results must carry scale 0 to match values like new BigDecimal(5).
        return SaveServiceHelper.STORE.get("pur_instock").get(String.valueOf(entryId))
                .getDynamicObjectCollection("materialentry").get(0).getBigDecimal("suminvoiceqty");
    }

    private static DynamicObject check( Object[]... lines ) {
        // A pur_check keeps its lines in materialentry under unsuffixed field names.
        return document("pur_check", "materialentry", "", lines);
    }

    /** A document whose entry lines are {qty, srcbilltype, srcentryid}, their fields ending in suffix. */
    private static DynamicObject document( String entityName, String entryName, String suffix, Object[]... lines ) {
        DynamicObject dyo = new DynamicObject(entityName);
        for( Object[] line : lines ) {
            DynamicObject row = new DynamicObject(entryName);
            row.set("qty" + suffix, line[0]);
            row.set("srcbilltype" + suffix, line[1]);
            row.set("srcentryid" + suffix, line[2]);
            dyo.getDynamicObjectCollection(entryName).add(row);
        }
        return dyo;
    }

    /**
     * The tests pass ADD_OP or DEL_OP as flag, and srcOp says whether the lines come from a
     * settlement or an invoice. Each call wraps a single document in a list.
     */
    private static void write( Boolean flag, String srcOp, DynamicObject dyo ) {
        RelateInvoiceWriteBackUtil.writeBackInvoiceAmtAndQty(Collections.singletonList(dyo), flag, srcOp);
    }
}

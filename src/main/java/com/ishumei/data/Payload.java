/*
 * Holds a flat record of values, each tagged with a short string key through its @FieldName
 * annotation, and offers one setter per field. The class does no work of its own. Callers fill it
 * either through the setters or by writing the public fields directly, and anything holding the
 * object can read them back. Values are Strings, boxed Integer or Long numbers, or lists, sets and
 * maps of strings or objects. Each setter stores exactly the reference it is handed, with no
 * checks or copies, except setField113, which writes a constant.
 */
package com.ishumei.data;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * No constructor is declared, so Java supplies a public no-argument one. On a new object every
 * reference-typed field is null and the primitive field113 is 0, so readers must treat null as
 * "not filled in". The class is not final and may be subclassed, but most setters are final and
 * cannot be overridden.
 */
public class Payload {
    @FieldName("a1")
    public String field1;
    @FieldName("a2")
    public String field2;
    @FieldName("a3")
    public String field3;
    @FieldName("a4")
    public String field4;
    @FieldName("a5")
    public String field5;
    @FieldName("a6")
    public String field6;
    @FieldName("a7")
    public String field7;
    @FieldName("a8")
    public String field8;
    /**
     * Boxed Long rather than long, so null can stand for "unset", which stays distinct from a
     * stored 0L.
     */
    @FieldName("a9")
    public Long field9;
    @FieldName("a10")
    public String field10;
    @FieldName("a11")
    public String field11;
    @FieldName("a15")
    public String field15;
    /**
     * A List<String> field. No copy is made on assignment, so whoever built the list can still
     * change it after it is stored here.
     */
    @FieldName("a17")
    public List<String> field17;
    /**
     * Values here are plain strings. Several other map fields use Object values instead, so check
     * each field's declared type before reading entries.
     */
    @FieldName("a18")
    public Map<String, String> field18;
    @FieldName("a19")
    public String field19;
    @FieldName("a20")
    public String field20;
    @FieldName("a21")
    public String field21;
    @FieldName("a22")
    public String field22;
    @FieldName("a23")
    public String field23;
    @FieldName("a24")
    public String field24;
    @FieldName("a25")
    public String field25;
    @FieldName("a27")
    public List<String> field27;
    @FieldName("a29")
    public String field29;
    @FieldName("a30")
    public String field30;
    @FieldName("a31")
    public String field31;
    /**
     * Boxed Integer; unboxing it while it is still null throws NullPointerException, so check it
     * before using it as an int.
     */
    @FieldName("a32")
    public Integer field32;
    @FieldName("a33")
    public String field33;
    @FieldName("a34")
    public Integer field34;
    @FieldName("a36")
    public String field36;
    @FieldName("a37")
    public Integer field37;
    @FieldName("a38")
    public String field38;
    @FieldName("a39")
    public String field39;
    @FieldName("a40")
    public Long field40;
    @FieldName("a44")
    public String field44;
    @FieldName("a45")
    public String field45;
    @FieldName("a46")
    public Map<String, String> field46;
    @FieldName("a47")
    public List<String> field47;
    @FieldName("a48")
    public Long field48;
    @FieldName("a49")
    public String field49;
    /**
     * Declared between field49 and field50 even though its key is a103; order in the source does
     * not reflect numbering.
     */
    @FieldName("a103")
    public String field103;
    @FieldName("a50")
    public Map<String, String> field50;
    @FieldName("a90")
    public Integer field90;
    /**
     * With Object values, entries can hold any type, and readers have to cast each one to the type
     * they expect.
     */
    @FieldName("a52")
    public Map<String, Object> field52;
    @FieldName("a53")
    public Map<String, Object> field53;
    @FieldName("a54")
    public String field54;
    @FieldName("a55")
    public String field55;
    @FieldName("a56")
    public String field56;
    @FieldName("a57")
    public Integer field57;
    /**
     * The only primitive field in the class, so it is never null. It reads 0 until setField113
     * runs, and 1 after that, whatever argument was passed.
     */
    @FieldName("a113")
    public int field113;
    @FieldName("a60")
    public String field60;
    @FieldName("a112")
    public Map<String, Object> field112;
    @FieldName("a62")
    public String field62;
    @FieldName("a105")
    public Map<String, Object> field105;
    @FieldName("a63")
    public List<String> field63;
    @FieldName("a64")
    public Map<String, Object> field64;
    @FieldName("a65")
    public Long field65;
    @FieldName("a66")
    public Map<String, String> field66;
    @FieldName("a67")
    public Map<String, String> field67;
    @FieldName("a68")
    public List<String> field68;
    @FieldName("a69")
    public Long field69;
    @FieldName("a70")
    public Long field70;
    @FieldName("a71")
    public Long field71;
    /**
     * Values are boxed Integer, so a present key may still map to null.
     */
    @FieldName("a72")
    public Map<String, Integer> field72;
    @FieldName("a73")
    public Integer field73;
    @FieldName("a74")
    public Integer field74;
    @FieldName("a75")
    public Integer field75;
    @FieldName("a76")
    public String field76;
    @FieldName("a77")
    public Map<String, Object> field77;
    @FieldName("a88")
    public String field88;
    /**
     * Unlike field85 (Set<String>), this set is typed Set<Object> and may mix element types.
     */
    @FieldName("a78")
    public Set<Object> field78;
    @FieldName("a79")
    public String field79;
    @FieldName("a84")
    public String field84;
    @FieldName("a83")
    public String field83;
    @FieldName("a80")
    public String field80;
    @FieldName("a85")
    public Set<String> field85;
    @FieldName("a86")
    public String field86;
    @FieldName("a92")
    public String field92;
    @FieldName("a93")
    public Integer field93;
    @FieldName("a95")
    public Integer field95;
    @FieldName("a96")
    public String field96;
    @FieldName("a108")
    public String field108;
    @FieldName("a97")
    public String field97;
    @FieldName("a109")
    public String field109;
    @FieldName("a98")
    public String field98;
    @FieldName("a99")
    public String field99;
    @FieldName("a100")
    public String field100;
    @FieldName("a101")
    public String field101;
    @FieldName("a102")
    public List<String> field102;
    @FieldName("a107")
    public Map<String, Object> field107;
    @FieldName("a110")
    public String field110;
    @FieldName("a111")
    public String field111;

    /**
     * Stores the caller's map itself, so later changes made through that map show up here. Passing
     * null clears the field, and no check rejects it.
     */
    public final void setField107(Map<String, Object> value) {
        this.field107 = value;
    }

    // Always stores 1; the argument is ignored.
    public final void setField113(int value) {
        // A constant is written, so calling this setter twice gives the same result as calling it
        // once. Because the field is public, other code can still assign any int directly and
        // bypass this rule.
        this.field113 = 1;
    }

    public final void setField112(Map<String, Object> value) {
        this.field112 = value;
    }

    public final void setField111(String value) {
        this.field111 = value;
    }

    public final void setField105(Map<String, Object> value) {
        this.field105 = value;
    }

    public final void setField110(String value) {
        this.field110 = value;
    }

    public final void setField108(String value) {
        this.field108 = value;
    }

    public final void setField109(String value) {
        this.field109 = value;
    }

    public final void setField29(String value) {
        this.field29 = value;
    }

    public final void setField5(String value) {
        this.field5 = value;
    }

    /**
     * Keeps the given list reference as is. An empty list and null both pass through unchanged,
     * and readers must handle both.
     */
    public final void setField17(List<String> value) {
        this.field17 = value;
    }

    public final void setField1(String value) {
        this.field1 = value;
    }

    public final void setField22(String value) {
        this.field22 = value;
    }

    /**
     * Accepts null, which returns field9 to the unset state it has on a new object.
     */
    public final void setField9(Long value) {
        this.field9 = value;
    }

    public final void setField10(String value) {
        this.field10 = value;
    }

    public final void setField19(String value) {
        this.field19 = value;
    }

    public final void setField20(String value) {
        this.field20 = value;
    }

    public final void setField101(String value) {
        this.field101 = value;
    }

    public final void setField2(String value) {
        this.field2 = value;
    }

    public final void setField11(String value) {
        this.field11 = value;
    }

    public final void setField3(String value) {
        this.field3 = value;
    }

    public final void setField76(String value) {
        this.field76 = value;
    }

    public final void setField4(String value) {
        this.field4 = value;
    }

    /**
     * Private, so only code inside this class can call this setter. Outside code can only change
     * field21 by assigning the public field directly.
     */
    private void setField21(String value) {
        this.field21 = value;
    }

    public final void setField6(String value) {
        this.field6 = value;
    }

    public final void setField7(String value) {
        this.field7 = value;
    }

    public final void setField8(String value) {
        this.field8 = value;
    }

    public final void setField40(Long value) {
        this.field40 = value;
    }

    public final void setField44(String value) {
        this.field44 = value;
    }

    public final void setField45(String value) {
        this.field45 = value;
    }

    /**
     * Like the other map setters, this keeps the caller's map instance rather than a copy.
     */
    public final void setField46(Map<String, String> value) {
        this.field46 = value;
    }

    public final void setField47(List<String> value) {
        this.field47 = value;
    }

    public final void setField15(String value) {
        this.field15 = value;
    }

    public final void setField48(Long value) {
        this.field48 = value;
    }

    public final void setField49(String value) {
        this.field49 = value;
    }

    public final void setField99(String value) {
        this.field99 = value;
    }

    public final void setField102(List<String> value) {
        this.field102 = value;
    }

    public final void setField50(Map<String, String> value) {
        this.field50 = value;
    }

    public final void setField52(Map<String, Object> value) {
        this.field52 = value;
    }

    public final void setField53(Map<String, Object> value) {
        this.field53 = value;
    }

    public final void setField18(Map<String, String> value) {
        this.field18 = value;
    }

    public final void setField54(String value) {
        this.field54 = value;
    }

    public final void setField55(String value) {
        this.field55 = value;
    }

    public final void setField56(String value) {
        this.field56 = value;
    }

    public final void setField57(Integer value) {
        this.field57 = value;
    }

    public final void setField60(String value) {
        this.field60 = value;
    }

    public final void setField62(String value) {
        this.field62 = value;
    }

    public final void setField30(String value) {
        this.field30 = value;
    }

    public final void setField63(List<String> value) {
        this.field63 = value;
    }

    public final void setField64(Map<String, Object> value) {
        this.field64 = value;
    }

    public final void setField65(Long value) {
        this.field65 = value;
    }

    public final void setField103(String value) {
        this.field103 = value;
    }

    /**
     * Private like setField21. Code outside the class sets field66 through the public field
     * instead.
     */
    private void setField66(Map<String, String> value) {
        this.field66 = value;
    }

    public final void setField31(String value) {
        this.field31 = value;
    }

    public final void setField67(Map<String, String> value) {
        this.field67 = value;
    }

    public final void setField68(List<String> value) {
        this.field68 = value;
    }

    public final void setField69(Long value) {
        this.field69 = value;
    }

    public final void setField70(Long value) {
        this.field70 = value;
    }

    public final void setField71(Long value) {
        this.field71 = value;
    }

    /**
     * Takes the caller's Map<String, Integer> as is, so null values inside it are kept.
     */
    public final void setField72(Map<String, Integer> value) {
        this.field72 = value;
    }

    public final void setField73(Integer value) {
        this.field73 = value;
    }

    public final void setField37(Integer value) {
        this.field37 = value;
    }

    public final void setField24(String value) {
        this.field24 = value;
    }

    public final void setField74(Integer value) {
        this.field74 = value;
    }

    public final void setField77(Map<String, Object> value) {
        this.field77 = value;
    }

    public final void setField25(String value) {
        this.field25 = value;
    }

    /**
     * The set is stored by reference. Its element types are not checked, because the declared type
     * is Set<Object>.
     */
    public final void setField78(Set<Object> value) {
        this.field78 = value;
    }

    public final void setField79(String value) {
        this.field79 = value;
    }

    public final void setField80(String value) {
        this.field80 = value;
    }

    public final void setField83(String value) {
        this.field83 = value;
    }

    public final void setField84(String value) {
        this.field84 = value;
    }

    /**
     * Typed Set<String>, so the compiler only accepts string elements, unlike setField78.
     */
    public final void setField85(Set<String> value) {
        this.field85 = value;
    }

    public final void setField36(String value) {
        this.field36 = value;
    }

    public final void setField33(String value) {
        this.field33 = value;
    }

    public final void setField86(String value) {
        this.field86 = value;
    }

    public final void setField38(String value) {
        this.field38 = value;
    }

    public final void setField39(String value) {
        this.field39 = value;
    }

    public final void setField27(List<String> value) {
        this.field27 = value;
    }

    public final void setField34(Integer value) {
        this.field34 = value;
    }

    public final void setField23(String value) {
        this.field23 = value;
    }

    public final void setField92(String value) {
        this.field92 = value;
    }

    public final void setField75(Integer value) {
        this.field75 = value;
    }

    public final void setField32(Integer value) {
        this.field32 = value;
    }

    public final void setField93(Integer value) {
        this.field93 = value;
    }

    public final void setField88(String value) {
        this.field88 = value;
    }

    public final void setField90(Integer value) {
        this.field90 = value;
    }

    public final void setField95(Integer value) {
        this.field95 = value;
    }

    public final void setField96(String value) {
        this.field96 = value;
    }

    public final void setField97(String value) {
        this.field97 = value;
    }

    public final void setField98(String value) {
        this.field98 = value;
    }

    /**
     * Every setter returns void, so calls cannot be chained. Fill the object with separate
     * statements, in any order, because no setter reads another field.
     */
    public final void setField100(String value) {
        this.field100 = value;
    }
}

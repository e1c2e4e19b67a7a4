/*
 * Single-value enum pairing one product type with its product key string.
 */
package alterio.data;

/** 产品类型 */
public enum ProductInfo {
    TYPE_OBREDEX_WIFI("a1ObreDexWiFi");

    public final String strProductKey;

    ProductInfo(String strProductKey) {
        this.strProductKey = strProductKey;
    }
}

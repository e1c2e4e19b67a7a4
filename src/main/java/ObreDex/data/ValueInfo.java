/*
 * Pairs a register address with its hex value. compareTo orders by address, ascending, so a list
 * of these sorts by address.
 */
package ObreDex.data;

/** 批量下发的一个参数: 寄存器地址和 4 位 hex 值, 按地址排序 */
public class ValueInfo implements Comparable<ValueInfo> {
    public int iNumber;
    public String strHexValue;

    public ValueInfo(int iNumber, String strHexValue) {
        this.iNumber = iNumber;
        this.strHexValue = strHexValue;
    }

    @Override
    public int compareTo(ValueInfo o) {
        // Integer.compare avoids the overflow that subtracting two large addresses could cause.
        return Integer.compare(iNumber, o.iNumber);
    }
}

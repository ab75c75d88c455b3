package fenriVel;

/**
 * A pair of columns with its divergence (QJSD) value and the p-value that SignificanceFinder
 * assigns to it.
 */
public class ColumnPair {
    private Object firstColumn;
    private Object secondColumn;
    private String firstName;
    private String secondName;
    private double qjsdValue;
    private double pi;

    public ColumnPair(Object firstColumn, Object secondColumn, String firstName, String secondName) {
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
        this.firstName = firstName;
        this.secondName = secondName;
    }

    public double getQjsdValue() {
        return qjsdValue;
    }

    public void setQjsdValue(double qjsdValue) {
        this.qjsdValue = qjsdValue;
    }

    public double getPi() {
        return pi;
    }

    public void setPi(double pi) {
        this.pi = pi;
    }
}

package treemap;

/** Stand-in for a TreeMap host location (stubs/ only). */
public class Location {

    private final String label;

    Location(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

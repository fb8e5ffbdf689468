package treemap;

/** Stand-in for a TreeMap parasite (stubs/ only). */
public class Parasite {

    private final String label;

    Parasite(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

package treemap;

/** Stand-in for TreeMap's event counts (stubs/ only). */
public class EventCount {

    private final int codivs, losses, dups, switches;

    EventCount(int codivs, int losses, int dups, int switches) {
        this.codivs = codivs;
        this.losses = losses;
        this.dups = dups;
        this.switches = switches;
    }

    public int getNumCodivs() {
        return codivs;
    }

    public int getNumLosses() {
        return losses;
    }

    public int getNumDups() {
        return dups;
    }

    public int getNumSwitches() {
        return switches;
    }
}

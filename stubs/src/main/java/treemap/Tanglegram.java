package treemap;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for TreeMap's tanglegram (stubs/ only): it holds the solved maps, here the one optimal map. */
public class Tanglegram {

    private final List<CophyMap> maps = new ArrayList<>();

    Tanglegram(CophyMap map) {
        maps.add(map);
    }

    public List<CophyMap> getMapArray() {
        return maps;
    }
}

package treemap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.LcaReconciliation;
import standin.LcaReconciliation.TreeNode;

/**
 * Stand-in for one TreeMap solution (stubs/ only). Its counts follow TreeMap's convention of counting
 * codivergences and duplications twice; its locations and parasites are named with the leaf names, and
 * internal nodes as h&lt;i&gt;/p&lt;i&gt; by their preorder index among the internal nodes.
 */
public class CophyMap {

    private final LcaReconciliation reco;
    private Map<Location, Set<Parasite>> infections;

    CophyMap(LcaReconciliation reco) {
        this.reco = reco;
    }

    public EventCount getEventCount() {
        // Switches are always 0 here, whereas TreeMap itself can count host switches.
        return new EventCount(2 * reco.cospeciations, reco.losses, 2 * reco.duplications, 0);
    }

    public void calcInfections() {
        Map<TreeNode, String> names = new HashMap<>();
        name(reco.hostRoot, 0, "h", names);
        name(reco.parasiteRoot, 0, "p", names);
        Map<TreeNode, Location> locations = new HashMap<>();
        infections = new HashMap<>();
        for (TreeNode p : LcaReconciliation.preorder(reco.parasiteRoot)) {
            Location location = locations.get(p.host);
            if (location == null) {
                location = new Location(names.get(p.host));
                locations.put(p.host, location);
                infections.put(location, new HashSet<Parasite>());
            }
            infections.get(location).add(new Parasite(names.get(p)));
        }
    }

    public Map<Location, Set<Parasite>> getInfections() {
        return infections;
    }

    private static int name(TreeNode n, int i, String prefix, Map<TreeNode, String> names) {
        if (n.isLeaf()) {
            names.put(n, n.name);
            return i;
        }
        names.put(n, prefix + i++);
        for (TreeNode c : n.children)
            i = name(c, i, prefix, names);
        return i;
    }
}

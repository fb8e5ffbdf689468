import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Prints 1 when host tree, parasite tree and mappings together can be peeled away leaf by leaf,
 * else 0.
 */
public class RangerConsitencyCheckMain {

	public static void main(String[] args) {
		
		String inputFilename = args[0];
		
		List<Node> hostNodes = new ArrayList<Node>();
		List<Node> parasiteNodes = new ArrayList<Node>();
		
		try {
			// Read tree file to string
			String input = FileUtils.readFileToString(new File(inputFilename));
			
			// Get tree and cotree
			String[] split = input.split("\n");
			// Fixed line positions are assumed; the last character of each tree line, such as the
			// Newick semicolon, is cut off.
			String tree = split[4].substring(0, split[4].length()-1);
			String cotree = split[7].substring(0, split[7].length()-1);
			
			// Parse newick format into nodes
			parseNewick(tree, hostNodes);
			parseNewick(cotree, parasiteNodes);
			
			// Link nodes that share the same id in both trees
			for(Node parasite : parasiteNodes)
				{
				// A parasite sharing an id with a host is made a child of the host's parent, and
				// the host a child of the parasite's parent.
				Node parasiteParent = parasite.getParent();
				Node host = null;
				for(Node h : hostNodes)
					if (h.getId().equals(parasite.getId()))
						{
						host = h;
						break;					
						}
				if (host!=null)
					{
					Node hostParent = host.getParent();
					if (hostParent!=null)
						if (!hostParent.getChildren().contains(parasite))
							hostParent.addChild(parasite);
					if (parasiteParent!=null)
						if (!parasiteParent.getChildren().contains(host))
							parasiteParent.addChild(host);
					}
				}
			
			Pattern pat = Pattern.compile("(m[0-9]+) = [^\\n]+Mapping --> (H[0-9]+)");
			Matcher mat = pat.matcher(input);
			
			// Match all re-occurring patterns
			while(mat.find())
				{
				// Extract mapping host and parasite
				String p = mat.group(1);
				String h = mat.group(2);
				// Check if mapping is of COSP type
				boolean isCosp = mat.group().contains("Speciation");
				
				Node host = null;
				for(Node n : hostNodes)
					if (n.getId().equals(h))
						{
						host = n;
						break;
						}
				
				Node parasite = null;
				for(Node n : parasiteNodes)
					if (n.getId().equals(p))
						{
						parasite = n;
						break;
						}
				
				// Throws NullPointerException when a mapped id is absent from either tree.
				Node hostParent = host.getParent();
				Node cotreeParent = parasite.getParent();
				
				
				// Add parasite-host nodes to according trees
				if (hostParent!=null)
					if (!hostParent.getChildren().contains(parasite))
						hostParent.addChild(parasite);
						
				// Add host-parasite to cotree (or parasite-host if COSP)
				if (!isCosp)
					{
					// Non-COSP places the host under the parasite's parent; COSP places it under
					// the parasite itself, yet still only when the parasite has a parent.
					if (cotreeParent!=null)
						if (!cotreeParent.getChildren().contains(host))
							cotreeParent.addChild(host);
					}
				else
					{
					// host becomes a child of the parasite
					if (cotreeParent!=null)
						if (!parasite.getChildren().contains(host))
							parasite.addChild(host);
					}
				}
			
			// Trim the 2 trees
			List<Node> allNodes = new ArrayList<Node>();
			allNodes.addAll(hostNodes);
			allNodes.addAll(parasiteNodes);
			trim(allNodes);
			
			// All nodes must be trimmed away if the mappings are consistent
			// If nodes remain (output is 0), there are conflicting mappings
			System.out.println(allNodes.isEmpty()?"1":"0");
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes a childless node each round; a cycle from conflicting mappings leaves nodes with
	 * children, so the list stays non-empty.
	 */
	private static void trim(List<Node> nodes)
		{
		if (nodes.size()==0)
			return;
		
		// Find first leaf
		Node leaf = null;
		for(Node n : nodes)
			if (n.getChildren().size()==0)
				{
				leaf = n;
				break;
				}
		
		if (leaf == null)
			return;
		
		// Delete leaf and all its references
		nodes.remove(leaf);
		// The loop removes every duplicate reference to the leaf.
		for(Node n : nodes)
			while (n.getChildren().contains(leaf))
				n.getChildren().remove(leaf);
		
		// Trim more recursively
		trim(nodes);
		}
	
	/**
	 * Splits at top-level commas and the matching close parenthesis, recursing into each part;
	 * children are added to the list before their parent.
	 */
	private static Node parseNewick(String s, List<Node> nodes)
		{
		Node newNode = new Node();
		int leftIndex=0, rightIndex=-1;
		int leftCount=0;

		for(int i=0;i < s.length(); i++)
			{
			if (s.charAt(i) == '(')
				{
				if (leftCount==0)
					leftIndex = i+1;
				leftCount++;
				}
			else if (s.charAt(i) == ')')
				{
				leftCount--;
				if (leftCount==0)
					{
					rightIndex = i;
					
					Node childNode = parseNewick(s.substring(leftIndex,rightIndex), nodes);
					childNode.setParent(newNode);
					newNode.addChild(childNode);
					leftIndex = i+1;
					break;
					}
				}
			else if (s.charAt(i) == ',')
				{
				if (leftCount==1)
					{
					rightIndex = i;
					
					Node childNode = parseNewick(s.substring(leftIndex,rightIndex), nodes);
					childNode.setParent(newNode);
					newNode.addChild(childNode);
					leftIndex = i+1;					
					}
				}
			}
		
		
		// In a well-formed tree, this substring is the name of the node
		// In our case, it can be higher level and contain multiple names
		String name = s.substring(rightIndex+1);
		// A suffix holding several names keeps only the first m-number; without one the whole
		// suffix becomes the id.
		Pattern pat = Pattern.compile("(m[0-9]+)");
		Matcher mat = pat.matcher(name);
		if (mat.find())
			name = mat.group(1);
		newNode.setId(name);
		
		// Add newNode to node list
		nodes.add(newNode);
		
		return newNode;
		}

}

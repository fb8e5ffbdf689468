/*
 * Finds directed cycles in g, using an undirected graph gTrans over the same vertices to decide
 * which cycles can be set aside. Each driver marks every vertex and runs a depth-first search that
 * records every path closing back on a vertex of the current path, then adds self loops.
 * CycleDetect and CycleDetectTofigh then reduce these paths to cycles, keeping one per vertex set.
 * CycleDetect also sorts each cycle by how its vertices touch gTrans: kept, set aside at once, or
 * placed in a per-vertex order table whose consistent columns are pruned; nCycles becomes the
 * count of cycles not set aside, or -1 if orders remain. All results build up in instance lists
 * that are never cleared, and filterCycles pops the stored path stacks empty, so an instance suits
 * one run.
 */
package edu.cmu.cs.compbio.notung;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.jgrapht.DirectedGraph;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.alg.CycleDetector;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;


public class GraphCycleDetector<V, E> {
	/**
	 * Directed graph that is searched; its vertex set at construction fixes the table columns, and
	 * its one-way edges give each cycle its direction.
	 */
	private DirectedGraph<V, E> g;
	/**
	 * Undirected companion graph; an undirected edge between a vertex and both of its cycle
	 * neighbours is what lets the S1 and S3 filters act, and it takes precedence over g when edge
	 * symbols are built.
	 */
	private UndirectedGraph<V, E> gTrans;
	/**
	 * DFS colour of each vertex: grey while on currentPath, white otherwise; no finished colour is
	 * used, so a vertex can be visited again along other paths.
	 */
	private HashMap<V, String > markHash= new HashMap<V, String >();
	/**
	 * Raw search results: each stack is the current path with the repeated vertex on top, e.g.
	 * [a,b,c,d,b]; self and twin loops come in as one- and two-vertex stacks.
	 */
	private ArrayList<Stack<V>> AllPath = new ArrayList<Stack<V>>();
	/**
	 * Cycles as stacks with the closing vertex at both ends; self loops and two-vertex cycles are
	 * left out here.
	 */
	private ArrayList<Stack<V>> AllCycle1 = new ArrayList<Stack<V>>();
	/**
	 * One vertex set per distinct cycle; its size is the raw cycle count, and cycles over the same
	 * vertices in another order count once.
	 */
	private ArrayList<Set<V>> AllCycle2 = new ArrayList<Set<V>>();
	
	/**
	 * Same cycles as AllCycle2, index for index, as lists whose first and last entries are the
	 * same vertex; a self loop is the one-element list [a].
	 */
	private ArrayList<List<V>> AllRealUniqueCycleInListForm = new ArrayList<List<V>>();
	
	/**
	 * Cycles set aside by S1 or S3; each appears at most once, because an S1 cycle skips the later
	 * filters and an S3 row leaves the table when it is set aside.
	 */
	public ArrayList<List<V>> FilteredCycles = new ArrayList<List<V>>();
	public ArrayList<List<V>> FilteredCyclesS1 = new ArrayList<List<V>>();
	public ArrayList<List<V>> FilteredCyclesS3 = new ArrayList<List<V>>();
	/**
	 * Cycles kept by S2, plus one single-vertex stack per self loop.
	 */
	public ArrayList<List<V>> RemainCycles = new ArrayList<List<V>>();


  /**
   * S3 order table: one row per cycle, one column per vertex index, each cell null or a pair
   * [right neighbour, left neighbour]; row j belongs to the cycle at index
   * Situation3List_index.get(j) in AllRealUniqueCycleInListForm.
   */
  private List<List<List<V>>> map2d = new ArrayList<List<List<V>>>();
  private List<Integer> Situation3List_index  = new ArrayList<Integer>();
  /**
   * Set by each driver; after CycleDetect it is -1 when orders remain in the table.
   */
  public int nCycles=0;
	
	private Stack<V> currentPath = new Stack<V>();
	
	private int cycleDebug  = 0;
	private int cycleDebug2 = 0;

  /**
   * Vertex to column index; a vertex added to g after construction has no column.
   */
  private HashMap<V, Integer> vertexName2index = new HashMap<V, Integer>();
  private List<V> index2vertexName  = new ArrayList<V>();

	public GraphCycleDetector(DirectedGraph<V, E> g, UndirectedGraph<V,E> gTrans) {  
		this.g =g; 
		this.gTrans = gTrans;
    // Indices follow the iteration order of g.vertexSet(), so index2vertexName and
    // vertexName2index invert each other.
    Set<V> AllV=g.vertexSet();
    Iterator<V> iterator = AllV.iterator(); 
    int counter = 0;
    while(iterator.hasNext()) {
      V vertexName=iterator.next();
      vertexName2index.put(vertexName, counter);
      
      index2vertexName.add(vertexName);
      counter++;
    }

	}
  
  public ArrayList<Set<V>> getAllCycle2 () {
    return AllCycle2;
  }
  
  public int  getNumberOfCycles () {
    return AllCycle2.size();
  }

  private Set<V> getVertexTargetSet (V v) {
    Set<V> VertexTargetSet= new HashSet<V>();
    // edgesOf on a directed graph yields incoming and outgoing edges; keeping each edge's target
    // and dropping v leaves the successors of v, which also drops self loops.
    Set<E> v_all_E=g.edgesOf(v);
    
    Iterator<E> v_all_E_iter = v_all_E.iterator();
		while (v_all_E_iter.hasNext()) 
		{	
			E e = v_all_E_iter.next();
			V u = g.getEdgeTarget(e);  //TARGET
			if (!u.equals(v)) {
        // not self loop
			   VertexTargetSet.add(u);
      }
    }
    
    return VertexTargetSet;
  }
	
	/**  Test for cyclic graph */
	public boolean CycleDetect() {
		
		Set<V> AllV=g.vertexSet();
		// mark all nodes unvisited
		Iterator<V> iterator = AllV.iterator();  
		// Every vertex needs a mark before Visit, which reads the marks of successors with no null
		// check.
		while(iterator.hasNext()) {
			V vertexName=iterator.next();
			markHash.put(vertexName, "white");
		}
		
		iterator = AllV.iterator();  
		// Visit leaves every vertex white again, so this test passes each time and every vertex
		// starts its own search.
		while(iterator.hasNext()) {
			V v=iterator.next();
			if (markHash.get(v)=="white") {
				Visit(v);
			}
		}
		
		if (cycleDebug==1) System.out.println("XXX3: all unfiltered paths: "+AllPath);
    
    // Self loops go in before filterCycles so they reach AllCycle2 as one-vertex sets and count in
    // nCycles; the later self-loop step only feeds RemainCycles, which decides the return value.
    addSelfLoopToAllPath();
    
		filterCycles();
    
    filterCyclesByOrdering();
    addSelfLoopToAllPath_mar2012();
    
		if (RemainCycles.size()>0) {
      if (cycleDebug==1) System.out.println("XXX3a: all RemainCycles"+RemainCycles);
			return (true);
		}
		else {
			return(false);
		}
	} 
	
	/**
	 * Enumerates every simple path from v: a grey successor lies on currentPath, so the path plus
	 * that successor closes a cycle and is recorded; a white one is explored. Since v turns white
	 * again on exit, the same cycle is recorded from many paths and starts, and run time grows
	 * with the number of simple paths.
	 */
	private void Visit(V v) {
		markHash.put(v, "grey");
		currentPath.push(v);
		
		Set<V> vTarget=getVertexTargetSet( v );
		
		Iterator<V> vTarget_iter = vTarget.iterator();
		while (vTarget_iter.hasNext())
		{	
			V u = vTarget_iter.next();
      if ( markHash.get(u).equals("grey")) 
      {
        currentPath.push(u);
        // A clone is stored because currentPath keeps changing; a path a,b,c,d with an edge d to b
        // records [a,b,c,d,b].
        AllPath.add((Stack<V>) currentPath.clone());
        if (cycleDebug==1) System.out.println("found cycle: "+currentPath+" size:"+AllPath.size());
        currentPath.pop();
      }
			else if ( markHash.get(u).equals("white")) 
			{
				Visit(u);
			}
		}
		markHash.put(v, "white");
		currentPath.pop();
	}
	
  /**
   * Same walk as Visit, but after a successor closes a cycle the rest of v's successors are
   * skipped; callers higher in the recursion carry on, so one search can still record several
   * paths.
   */
  private void Visit_aug2012 (V v) {
		markHash.put(v, "grey");
		currentPath.push(v);
		
		Set<V> vTarget=getVertexTargetSet( v );
		
		Iterator<V> vTarget_iter = vTarget.iterator();
		while (vTarget_iter.hasNext())
		{	
			V u = vTarget_iter.next();
      if ( markHash.get(u).equals("grey")) 
      {
        currentPath.push(u);
        AllPath.add((Stack<V>) currentPath.clone()); // stop at the first cycle found from this vertex
        if (cycleDebug==1) System.out.println("found cyclex: "+currentPath+" size:"+AllPath.size());
        currentPath.pop();
        break;
      }
			else if ( markHash.get(u).equals("white")) 
			{
				Visit_aug2012(u);
			}
		}

		markHash.put(v, "white");
		currentPath.pop();
  } 
	
	/**
	 * Pops each raw path from its top, the repeated vertex, until that vertex shows up again,
	 * leaving the cycle in reverse DFS order: [a,b,c,d,b] gives newPath [b,d,c,b] and set {b,c,d},
	 * and a self-loop stack [a] just empties into [a] and {a}. Each consecutive pair (x,y) of
	 * newPath thus has the edge from y to x in g.
	 */
	private void filterCycles() {
		if (cycleDebug==1) System.out.println("XXX3: begin filter cycle path..");
    for (int i=0;i<AllPath.size();i++) {
      Stack<V> onePath = AllPath.get(i);
      Stack<V> newPath = new Stack<V>();
      Set<V> newPath2 = new HashSet<V>();
      while (!onePath.isEmpty()) {
        V oneNode = onePath.pop();
        newPath2.add(oneNode);
        // The membership test comes before the push, so the closing vertex ends up at both ends.
        if (newPath.contains(oneNode)) {
          newPath.push(oneNode);
          break;
        }
        else {
          newPath.push(oneNode);
        }
      }
      
      // A self loop gives size 1 and a two-vertex cycle such as [a,b,a] gives size 3, so neither
      // enters AllCycle1.
      if (newPath.size()>3 ||newPath.size()==2) {
        if (!AllCycle1.contains(newPath)) {
          if (cycleDebug==1) System.out.println("XXX3 newPath Stack: "+newPath);
	    		AllCycle1.add(newPath);
        }
      }
      
      // The set drops the repeat, so a two-vertex cycle has size 2 and is never counted, while
      // self loops and cycles of three or more vertices are; both lists below grow together.
      if (newPath2.size()>2 ||newPath2.size()==1) {
        if (!AllCycle2.contains(newPath2)) {
          if (cycleDebug==1) System.out.println("XXX3 newPath2  Set: "+newPath2);
          AllCycle2.add(newPath2);
          
          String newPathString= null;
          // Only printed for debugging; newPath.get(0) is the closing vertex, so no rotation takes
          // place.
          newPathString= getDirectedCyclePath(newPath, newPath.get(0));
          
          if (cycleDebug==1) System.out.println("XXX3 newPath Stack String: "+newPathString);
          // adding this list to the unique list
          if (cycleDebug==1) System.out.println("XXX3 adding this to the AllRealUniqueCycleInListForm...");
          List<V> newPathList = new ArrayList<V>(newPath);
          AllRealUniqueCycleInListForm.add(newPathList);
        }  
      }
      
    }  
  }
	
  /**
   * Sorts each unique cycle into S1 (set aside), S2 (kept) or S3 (order table), prunes the table,
   * then sets nCycles. Indices run from 1 to size-1 because index 0 repeats the last entry, and
   * the last entry's right neighbour wraps to index 1, so [b,d,c,b] gives the triples (b,d,c),
   * (d,c,b) and (c,b,d).
   */
  private void filterCyclesByOrdering() {
    
    if (cycleDebug==1) System.out.println("XXX5: begin filter cycles which can be explained by ordering..");
    
    if (cycleDebug==1) System.out.println("XXX5: Candidate cycle pool size: "+AllRealUniqueCycleInListForm.size());
    for (int i=0;i<AllRealUniqueCycleInListForm.size();i++) {
    // for each cycle in the cycle pool
      List<V> onePath = AllRealUniqueCycleInListForm.get(i);
      if (cycleDebug==1) System.out.println("XXX5-0: CHECKING cycle: "+onePath);
      
      // S1 filter
      if (cycleDebug==1) System.out.println("XXX5-0: CHECKING FIRST");
      // ii lives outside the loop so that ii==size afterwards shows that no vertex triggered the
      // break.
      int ii=1;
      for (ii=1;ii<onePath.size();ii++) {
      // for each node of the cycle
        V OneNode =onePath.get(ii);
        V LeftNeighborNode =onePath.get(ii-1);
        V RightNeighborNode=null;
        if (ii==(onePath.size()-1)) {
          RightNeighborNode =onePath.get(1);
        }
        else {
          RightNeighborNode =onePath.get(ii+1);
        }
        // E.g. in [b,d,c,b], if c has gTrans degree 2 with edges to d and b, the cycle is set
        // aside here.
        if (gTrans.degreeOf(OneNode)==2) {
          if (gTrans.containsEdge(LeftNeighborNode, OneNode)&& gTrans.containsEdge(RightNeighborNode, OneNode)) {
            // S1 modifier
            FilteredCycles.add(onePath);
            FilteredCyclesS1.add(onePath);
            if (cycleDebug==1) System.out.println("XXX5-1: cycle filtered .");
            break;
          }
        }
      } // end of for 
      
      // A self-loop list [a] has size 1, skips every loop and reaches S3 with an all-null row,
      // which is never removed and never makes the table unclear.
      if (ii==onePath.size()) {
        // this cycle did not pass the S1 filter, go to the S2 filter
        
        if (cycleDebug==1) System.out.println("XXX5-0: CHECKING SECOND");
      
        // S2: keep the cycle unless some node has undirected edges to both neighbors
        int secondSituationFlag=0;
        boolean keepCycle=false;
        
        for (ii=1;ii<onePath.size();ii++) {
          V OneNode =onePath.get(ii);
          V LeftNeighborNode =onePath.get(ii-1);
          V RightNeighborNode=null;
          if (ii==(onePath.size()-1)) {
            RightNeighborNode =onePath.get(1);
          }
          else {
            RightNeighborNode =onePath.get(ii+1);
          }
          
          if (cycleDebug==1) System.out.println("XXX5-1: three consecutive nodes in cycle: "+LeftNeighborNode+" "+OneNode+" "+RightNeighborNode);
          if (gTrans.containsEdge(LeftNeighborNode, OneNode)&& gTrans.containsEdge(RightNeighborNode, OneNode)) 
          {
            if (cycleDebug==1) System.out.println("XXX5-1: go to the THIRD situation.");
            break;
          }
          // Reaching the last index without a break means no vertex had undirected edges to both
          // neighbours.
          if (ii==(onePath.size()-1)) {
            if (cycleDebug==1) System.out.println("XXX5-2: cycle need to be kept.");
            RemainCycles.add(onePath);
            keepCycle=true;
          }
        }
        
        if (!keepCycle) { // now go to the S3 situation..
          
          if (cycleDebug==1) System.out.println("XXX5-8: Beacon #01. go to the THIRD situation.");
          
          if (cycleDebug==1) System.out.println("XXX5-0: CHECKING THRID");
          
          List<List<V>> OrderList;
          // Cells stay null for vertices that impose no order on this cycle.
          OrderList= new ArrayList<List<V>>();
          // one slot per vertex, indexed by vertexName2index
          for (int k=0;k<vertexName2index.size();k++) {
            OrderList.add(null);
          }
          
          if (cycleDebug==1) System.out.println("XXX5-888: Eee2: onePath: "+onePath.toString());
          int ii2=0;
          for (ii2=1;ii2<onePath.size();ii2++) {
            V OneNode =onePath.get(ii2);
            V LeftNeighborNode =onePath.get(ii2-1);
            V RightNeighborNode=null;
            if (ii2==(onePath.size()-1)) {
              RightNeighborNode =onePath.get(1);
            }
            else {
              RightNeighborNode =onePath.get(ii2+1);
            }
            if (cycleDebug==1) System.out.println("XXX5-888: Eee2: three consecutive nodes in cycle: "+LeftNeighborNode+" "+OneNode+" "+RightNeighborNode);
            {
            
              // The degree test leaves out the degree-2 case, which S1 already handles.
              if ( 
                 (gTrans.degreeOf(OneNode)>=3) &&
                 (gTrans.containsEdge(LeftNeighborNode, OneNode)&& gTrans.containsEdge(RightNeighborNode, OneNode))
                 )
              {
                if (cycleDebug==1) System.out.println("XXX5-888: Eee3 before: "+onePath.size());
                List<V> order= new ArrayList<V>();
                // The direction is computed for the whole cycle, not for this vertex, so every
                // order of one cycle rests on the same result.
                int cycleDirection=determineOrder2(onePath);
                // Both directions store the same order. When no directed edge is found the order
                // stays empty and is not stored, so the column stays null.
                if (cycleDirection==1) {
                  order.add(RightNeighborNode);
                  order.add(LeftNeighborNode);
                } else if ( cycleDirection==-1)  {
                  order.add(RightNeighborNode);
                  order.add(LeftNeighborNode);
                }
                else {
                  System.out.println("XXX5-6c: ERROR. seriuos exceptions !! ");
                }
                if (cycleDebug==1) System.out.println("XXX5-888: Eee3 after: "+onePath.size());

                Integer column = vertexName2index.get(OneNode);
                if (!order.isEmpty()) OrderList.set(column, order);
              }
              
            }
          }

          // Recording i keeps the new row tied to its cycle when rows are later removed.
          Situation3List_index.add(i);
          map2d.add (OrderList);
        }
      }
      
    } // end for loop of Candidate cycle pool

    if (cycleDebug==1) System.out.println("XXX5-1: map2d size: "+map2d.size());
    if (cycleDebug==1) System.out.println("XXX5-1: Situation3List_index size: "+Situation3List_index.size());
    // repeatedly remove the rows whose orders have no contradiction at some vertex
    
    while (updateTable()) { // true if some rows have been removed
      
      if (cycleDebug==1) System.out.println("XXX5-18: map2d table updated! ");
      if (cycleDebug==1) System.out.println("XXX5-1: map2d size: "+map2d.size());
      if (map2d.size()==0)
        break;
   }

    // Clear means no remaining row holds an order in any column; all-null rows such as self loops
    // do not count.
    boolean tableIsClear=checkTableClear();
    
    if (cycleDebug2==1) System.out.println("XXX5-20: FINAL: number of raw cycles  : "+getNumberOfCycles())    ;
    if (cycleDebug2==1) System.out.println("XXX5-20: FINAL: map2d size            : "+map2d.size())    ;
    if (cycleDebug2==1) System.out.println("XXX5-20: FINAL: Situation3List_index size : "+Situation3List_index.size())    ;
    if (cycleDebug2==1) System.out.println("XXX5-20: FINAL: map2d is clear ?      : "+tableIsClear)    ;
    if (cycleDebug2==1) System.out.println("XXX5-20: FINAL: FilteredCycles   size : "+FilteredCycles.size())    ;
    if (cycleDebug2==1) System.out.println("XXX5-20: FINAL: FilteredCyclesS1 size : "+FilteredCyclesS1.size())    ;
    if (cycleDebug2==1) System.out.println("XXX5-20: FINAL: FilteredCyclesS3 size : "+FilteredCyclesS3.size())    ;
    if (cycleDebug2==1) System.out.println("XXX5-20: FINAL: RemainCycles  size    : "+RemainCycles.size())    ;
    
    if (cycleDebug2==1) System.out.println("XXX5-21: FINALx: stats: "+getNumberOfCycles()+" "+map2d.size()+" "+Situation3List_index.size()+" "+tableIsClear 
                                +" "+FilteredCycles.size()+" "+FilteredCyclesS1.size()+" "
                                                            +FilteredCyclesS3.size()+" "+RemainCycles.size());
    
    
    // E.g. 5 unique cycles with 2 set aside by S1 and 1 by S3 give nCycles 3, whether the other
    // two were kept by S2 or remain as all-null rows.
    if (tableIsClear) {
      nCycles=getNumberOfCycles()-FilteredCycles.size();
    }
    else {
      nCycles=-1;
    }
        
  }
  
  /**
   * Goes through vertex columns in index order; where the orders in a column form no directed
   * cycle, every row holding an order there is set aside as S3 and removed. It returns true right
   * after the first column that removed rows, so the caller's loop restarts from column 0 on the
   * smaller table; false means no consistent column still has orders.
   */
  private boolean updateTable() { // true if some rows have been removed
    boolean toReturn=false;
    
    for (int i=0;i< vertexName2index.size();i++) {

      if (cycleDebug==1) System.out.println("XXX5-11s: checking column/vertex :  "+i);
      
      boolean orderProblem= vertexHasOrderContradict2(i, map2d);
      if (orderProblem==false) {// no contradiction at this vertex: remove the rows constrained here
      List<Integer> RowsToRemoveFromTable = new ArrayList<Integer>();
        for (int j=0;j<map2d.size();j++){
          List<List<V>> RowList = map2d.get(j);
          List<V> nodeOrder = RowList.get(i);
          
          Set<V> AllV=g.vertexSet();
          
          if (nodeOrder!=null&& AllV.contains(nodeOrder.get(0))&& AllV.contains(nodeOrder.get(1)))
                  {
            List<V> onePath = AllRealUniqueCycleInListForm.get(Situation3List_index.get(j) ) ;
            FilteredCycles.add(onePath);
            FilteredCyclesS3.add(onePath);
            if (cycleDebug==1) System.out.println("XXX5-1: s3 cycle filtered ."+onePath);
            
            RowsToRemoveFromTable.add(j);
                  }
                }
        
        // Rows were collected in ascending order; each removal shifts later rows up by one, so the
        // j-th removal uses index minus j, e.g. rows 1 and 3 are removed as 1 and then 2.
        Collections.sort(RowsToRemoveFromTable);
        for (int j=0;j<RowsToRemoveFromTable.size();j++) {
          int RowsToRemoveIndex=RowsToRemoveFromTable.get(j);
          map2d.remove(RowsToRemoveIndex-j);
          Situation3List_index.remove(RowsToRemoveIndex-j);
          toReturn=true;
        }
        if (toReturn) {
          return toReturn;
        }
        
      } // end if 
      
    } // for
    
    return toReturn;
  }// updateTable
  
  /**
   * Scans every column of every remaining row and returns false at the first stored order.
   */
  private boolean checkTableClear() {
        
    for (int i=0;i< vertexName2index.size();i++) {
      for (int j=0;j<map2d.size();j++){
        List<List<V>> RowList = map2d.get(j);
        List<V> nodeOrder = RowList.get(i);
        
        Set<V> AllV=g.vertexSet();
        
        if (nodeOrder!=null&& AllV.contains(nodeOrder.get(0))&& AllV.contains(nodeOrder.get(1)))
                {
          return false;
              }
            }
    }
    return true;
    
  }// checkTableClear
  
  /**
   * Changes the caller's list: drops its closing vertex and appends copies of its leading vertex,
   * then classifies edges as determineOrder2 does and returns the second and last entries, cast to
   * String, as a two-element order; both entries stay null when no one-way edge is found.
   */
  private String[] determineOrder(List<V> onePath, V node) {
    onePath.remove(onePath.size()-1); //remove the last (redundant) one
    if (onePath.indexOf(node)<0) {System.out.println("XXX5-6: ERROR.");};
    for (int i=0;i<onePath.indexOf(node);i++){
      V NodeToAppend = onePath.get(0);
      onePath.add(NodeToAppend);
    }
    int CycleDirection=0;// none by default
    for (int i=0;i<onePath.size()-1;i++) { // check all edge
      if (gTrans.containsEdge(onePath.get(i),onePath.get(i+1))) {
        continue;
      }
      else if (g.containsEdge(onePath.get(i),onePath.get(i+1))&&!g.containsEdge(onePath.get(i+1), onePath.get(i))) {
        if (CycleDirection*1<0 )
        {
          System.out.println("XXX5-6: ERROR. seriuos exceptions !! ");
        }
        CycleDirection=1;
      }
      else if (g.containsEdge(onePath.get(i+1), onePath.get(i))&&!g.containsEdge(onePath.get(i), onePath.get(i+1))) {
        if (CycleDirection*-1<0 )
        {
          System.out.println("XXX5-6: ERROR. seriuos exceptions !! ");
        }
        CycleDirection=-1;
      }
      else {
        if (cycleDebug==1) System.out.println("XXX5-6: ERROR. seriuos exceptions !! ");
      }
    }

    String[] order = new String[2];
    if (CycleDirection==1 ) {
      order[0]=(String) onePath.get(1);
      order[1]=(String) onePath.get(onePath.size()-1);
    } else if ( CycleDirection==-1)  {
      order[0]=(String) onePath.get(1);
      order[1]=(String) onePath.get(onePath.size()-1);
    }
    
    return order;
  }
  
  /**
   * Builds a test graph over g's vertices, each cast to String, adds one edge per order pair and
   * reports whether the orders form a directed cycle.
   */
  private boolean vertexHasOrderContradict (String[][] vertexOrderProfile) {  
    // now use graph 
    DirectedGraph gTestOrder= new DefaultDirectedGraph<String, DefaultEdge>(DefaultEdge.class);
    Set AllV=g.vertexSet();
    Iterator iterator = AllV.iterator();  
    while(iterator.hasNext()) {
      String vertexName=(String) iterator.next();
      gTestOrder.addVertex(vertexName);
    }
    // add edges based on vertexOrderProfile
    for (int i=0;i<vertexOrderProfile.length; i++) {
      gTestOrder.addEdge(vertexOrderProfile[i][0], vertexOrderProfile[i][1]);
    }
    CycleDetector CycleDetector1 = new CycleDetector(gTestOrder);
    return CycleDetector1.detectCycles();
  }
  
  /**
   * Tests one column of the table: each row holding an order there adds an edge from its first
   * vertex to its second, and a directed cycle means the orders cannot all hold. Rows giving [x,y]
   * and [y,x] at one vertex form such a cycle, so that column removes nothing; repeated pairs add
   * one edge, since DefaultDirectedGraph allows no parallel edges.
   */
  private boolean vertexHasOrderContradict2 (int columnIndex, List<List<List<V>>> map2d) {  
    // now use graph 
    DirectedGraph<V, DefaultEdge> gTestOrder= new DefaultDirectedGraph<V, DefaultEdge>(DefaultEdge.class);
    Set<V> AllV=g.vertexSet();
    Iterator<V> iterator = AllV.iterator();  
    while(iterator.hasNext()) {
      V vertexName=iterator.next();
      gTestOrder.addVertex(vertexName);
    }
    // add edges based on the orders in this column
    for (int i=0;i<map2d.size(); i++) {
      List<List<V>> RowList = map2d.get(i);
      List<V> vertexOder = RowList.get(columnIndex);
      if (vertexOder!=null&& AllV.contains(vertexOder.get(0))&& AllV.contains(vertexOder.get(1)))
              {
        // if exist in the original graph
        if (cycleDebug==1) System.out.println("XXX5-11dd: remove cycle "+i+" at node "+columnIndex);
        gTestOrder.addEdge(vertexOder.get(0), vertexOder.get(1));
        }
    }
    CycleDetector<V, DefaultEdge> CycleDetector1 = new CycleDetector<V, DefaultEdge>(gTestOrder);
    return CycleDetector1.detectCycles();
    
  }
  
  /**
   * Renders the cycle as text: each consecutive pair becomes ---, --> or <--, checking gTrans
   * first and then one-way edges in g, and a pair joined both ways in g adds no symbol. If any <--
   * appears the list is reversed and arrows flipped, so [b,d,c,b] with edges b to c, c to d and d
   * to b reads b-->c-->d-->b.
   */
  private String getDirectedCyclePath(Stack<V> onePath, V node) {
    List<V> onePathList = new ArrayList<V>(onePath) ;
    
    if (cycleDebug==1) if (onePathList.indexOf(node)<0) {System.out.println("XXX5-6: ERROR.");};
    for (int i=0;i<onePathList.indexOf(node);i++){
      V NodeToAppend = onePathList.get(0);
      onePathList.add(NodeToAppend);
    }
    
    List<String> DirectedCyclePath = new ArrayList<String>();
    DirectedCyclePath.add(onePathList.get(0).toString());
    
    for (int i=0;i<onePathList.size()-1;i++) { // check all edge
      // go through nodes in an undirected cycle
      if (gTrans.containsEdge(onePathList.get(i),onePathList.get(i+1))) { // undirected edge
        DirectedCyclePath.add("---");
      }
      else if (g.containsEdge(onePathList.get(i),onePathList.get(i+1))&&!g.containsEdge(onePathList.get(i+1), onePathList.get(i))) {
        // directed edge
        DirectedCyclePath.add("-->");
      }
      else if (g.containsEdge(onePathList.get(i+1), onePathList.get(i))&&!g.containsEdge(onePathList.get(i), onePathList.get(i+1))) {
        // directed edge
        DirectedCyclePath.add("<--");
      }
      else {
        if (cycleDebug==1) System.out.println("XXX5-6: ERROR. seriuos exceptions !! ");
      }
            DirectedCyclePath.add(onePathList.get(i+1).toString());
    }// for 
    
    if (DirectedCyclePath.contains("<--")) { // write the path in forward direction
      Collections.reverse(DirectedCyclePath);
      Collections.replaceAll (DirectedCyclePath,"<--", "-->");
    } 
    
    String DirectedCyclePathString="";

    for (Iterator iterator = DirectedCyclePath.iterator(); iterator.hasNext();) {
      String s = (String) iterator.next();
      DirectedCyclePathString += s.toString();
    }
    return DirectedCyclePathString;
  }
  
  /**
   * Classifies pairs as getDirectedCyclePath does and returns -1 if any one-way edge points
   * backward along the list, 1 if one-way edges all point forward, and 0 if there are none. Lists
   * from filterCycles run against edge direction, so for them the result is -1 when some pair is
   * neither in gTrans nor joined both ways in g, and 0 otherwise.
   */
  private int determineOrder2 (List<V> onePathList) {
    
    if (cycleDebug==1) if (onePathList.size()<=0) {System.out.println("XXX5-6: ERROR.");};
    
    List<String> DirectedCyclePath = new ArrayList<String>();
    DirectedCyclePath.add(onePathList.get(0).toString());
    
    for (int i=0;i<onePathList.size()-1;i++) { // check all edge
      // go through nodes in an undirected cycle
      if (gTrans.containsEdge(onePathList.get(i),onePathList.get(i+1))) { // undirected edge
        DirectedCyclePath.add("---");
      }
      else if (g.containsEdge(onePathList.get(i),onePathList.get(i+1))&&!g.containsEdge(onePathList.get(i+1), onePathList.get(i))) {
        // directed edge
        DirectedCyclePath.add("-->");
      }
      else if (g.containsEdge(onePathList.get(i+1), onePathList.get(i))&&!g.containsEdge(onePathList.get(i), onePathList.get(i+1))) {
        // directed edge
        DirectedCyclePath.add("<--");
      }
      else {
        if (cycleDebug==1) System.out.println("XXX5-6b: ERROR. seriuos exceptions !! ");
      }
    
            DirectedCyclePath.add(onePathList.get(i+1).toString());
    }// for 
    
    if (DirectedCyclePath.contains("<--")) { 
      return -1; // backward directed edge found
    } 
    else if (DirectedCyclePath.contains("-->")) {
      return 1 ; // forward directed edges only
    }
    else 
    {
      if (cycleDebug==1) System.out.println("XXX5-6c: ERROR. seriuos exceptions !! ");
    }
    return 0;
  }

    
  /**
   Test for cyclic graph
   */
  public boolean CycleDetectTofigh() {
    
    // Same search, self-loop step and deduplication as CycleDetect but without the ordering
    // filters, so nCycles is the number of unique cycles, self loops included.
    Set<V> AllV=g.vertexSet();
    // mark all nodes unvisited
    Iterator<V> iterator = AllV.iterator();  
    while(iterator.hasNext()) {
      V vertexName=iterator.next();
      markHash.put(vertexName, "white");
    }
    
    iterator = AllV.iterator();  
    while(iterator.hasNext()) {
      V v=iterator.next();
      if (markHash.get(v)=="white") {
        Visit(v);
      }
    }
    
    if (cycleDebug==1) System.out.println("XXX3: all unfiltered paths: "+AllPath);
    addSelfLoopToAllPath();

    filterCycles();
    if (AllCycle2.size()>0) {
      nCycles=AllRealUniqueCycleInListForm.size();
      if (cycleDebug==1) System.out.println("XXX3: FINAL  paths output from Tofigh: "+AllRealUniqueCycleInListForm);
      return(true);
    }
    else {
      return(false);
    }
  } 

  public boolean CycleDetectMar2012() {
    
    // Quick check: the search stops after the first start vertex that records a path, then self
    // loops and mutual pairs are added without deduplication, so nCycles counts raw stacks rather
    // than distinct cycles.
    Set<V> AllV=g.vertexSet();
    // mark all nodes unvisited
    Iterator<V> iterator = AllV.iterator();  
    while(iterator.hasNext()) {
      V vertexName=iterator.next();
      markHash.put(vertexName, "white");
    }
    
    iterator = AllV.iterator();  
    while(iterator.hasNext()) {
      V v=iterator.next();
      if (markHash.get(v)=="white") {
        Visit_aug2012(v);
      }
      // Checked after each start vertex, so at most one start's search records DFS paths.
      if (AllPath.size()>=1) { break;}
    }
    
    if (cycleDebug==1) System.out.println("XXX3: all unfiltered paths: "+AllPath);
    
    addSelfLoopToAllPath();
    addTwinLoopToAllPath();
    
    if (AllPath.size()>0) {
      nCycles=AllPath.size();
      if (cycleDebug==1) System.out.println("XXX3: FINAL  paths output from Mar2012: "+AllPath);
      return(true);
    }
    else {
      return(false);
    }
  } 
  
  /**
   * The search never finds self loops, since getVertexTargetSet drops them, so each is added here
   * as a one-vertex stack.
   */
  public void addSelfLoopToAllPath() {
		Set<V> AllV=g.vertexSet();
    Iterator<V> iterator = AllV.iterator();  
    while(iterator.hasNext()) {
      V vertexName=iterator.next();
	    if (g.containsEdge(vertexName, vertexName)) 
      {
        if (cycleDebug==1) System.out.println("OOO: add Self Loop !!!");
        Stack<V> currentPathSelfLoop = new Stack<V>();
        currentPathSelfLoop.push(vertexName);
        AllPath.add((Stack<V>) currentPathSelfLoop.clone());
      }
    }
  }

  /**
   * Same scan, but into RemainCycles, so in CycleDetect a self loop alone makes the result true.
   */
  public void addSelfLoopToAllPath_mar2012() {
    Set<V> AllV=g.vertexSet();
    Iterator<V> iterator = AllV.iterator();  
    while(iterator.hasNext()) {
      V vertexName=iterator.next();
      
      if (g.containsEdge(vertexName, vertexName)) 
      {
        if (cycleDebug==1) System.out.println("OOO: add Self Loop !!!");
        Stack<V> currentPathSelfLoop = new Stack<V>();
        currentPathSelfLoop.push(vertexName);
        RemainCycles.add((Stack<V>) currentPathSelfLoop.clone());
      }
    }
  }
  
  /**
   * Checks every ordered pair of distinct vertices, so a pair joined both ways, a and b, yields
   * both [a,b] and [b,a] and adds two to nCycles in CycleDetectMar2012; the double loop takes time
   * quadratic in the vertex count.
   */
  public void addTwinLoopToAllPath() {

    if (cycleDebug==1) System.out.println("OOO27: looking for twin loops ...");
    for (int i=0;i< index2vertexName.size();i++) {
      for (int j=0;j< index2vertexName.size();j++) {
        if (i!=j) {
          V vertexName1=index2vertexName.get(i);
          V vertexName2=index2vertexName.get(j);
          if (g.containsEdge(vertexName1, vertexName2)&&g.containsEdge(vertexName2, vertexName1))
          {
            if (cycleDebug==1) System.out.println("OOO27: add Twin Loop !!! "+vertexName1+" and "+vertexName2);
            Stack<V> currentPathTwinLoop = new Stack<V>();
            currentPathTwinLoop.push(vertexName1);
            currentPathTwinLoop.push(vertexName2);
            AllPath.add((Stack<V>) currentPathTwinLoop.clone());
          }
        }
      }
    }
  }
}

package forester.atv;

import edu.cmu.cs.compbio.notung.ND;
import edu.cmu.cs.compbio.notung.throwables.AnnotationError;

import forester.tree.Node;
import forester.tree.Tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lib.ArrowIcon;
import lib.SpringUtilities;

/**
 * There are two modes that you can be in. You can be in Edit mode, or you can
 * be in "add nodes" mode. If you are in edit mode then see / edit / delete your
 * annotations. If you are in "Add" mode then you can
 * "pick the subtree to annotate" ... most of the time this subtree will be decided
 * by the entries in your annotation. However, in the case where the annotation
 * has a blank string, this will be the ONLY method used to annotate nodes.
 *
 */
public class NotungAssociationsModePanel extends JPanel implements FocusListener,
        ActionListener, ListSelectionListener {
    ATVpanel atvpanel;
    JPanel listpanel;
    ATVNotungControl notung_control;
    int AutoSelectListItem = 0;
    static final Font jcb_font = new Font("Helvetica", Font.PLAIN, 9);
    JToggleButton addNodes;
    JToggleButton delNodes;
    JList associationsList;
    LinkedList baselist;
    /**
     * Both constants come from ATVNotungControl.getAMode(). The toggle handlers in actionPerformed
     * use 0 to mean "no node mode", so these values are expected to differ from 0 and from each
     * other.
     */
    public static final int PICK_NODES_FOR_ANNOTATION = ATVNotungControl
            .getAMode();
    public static final int DEL_NODES_FOR_ANNOTATION = ATVNotungControl
            .getAMode();
    private int _mode = 0;
    private String toNHXString;
    private Tree tree = null;

    private boolean gui = true;

    /**
     * True only while the list has a selected entry.
     */
    public boolean hasAssociation() {
        if (associationsList.getSelectedValue() == null)
            return false;
        else
            return true;

    }

    public Color getAssociationColor() {
        // Precondition: an entry is selected (see hasAssociation); otherwise getSelectedValue()
        // returns null.
        return ((NotungAssociation) associationsList.getSelectedValue()).associationColor;
    }

    /**
     * baselist has to exist before createScrollArea runs, because that method calls
     * updateAnnotationsList(baselist).
     */
    NotungAssociationsModePanel(ATVpanel atvp) {
        atvpanel = atvp;
        toNHXString = new String();
        baselist = new LinkedList<Object>();
        setLayout(new BorderLayout());
        listpanel = (JPanel) createScrollArea();
        add(listpanel, BorderLayout.CENTER);
        add(createButtons(), BorderLayout.EAST);
    }

    /**
     * Command-line form: no Swing components and no atvpanel are built. Only methods that check
     * gui, or that touch just baselist and tree, may be used with this instance.
     */
    NotungAssociationsModePanel(Tree t) {
        gui = false;
        tree = t;
        toNHXString = new String();
        baselist = new LinkedList<Object>();
    }

    JButton newAnnotation;

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    protected JComponent createButtons() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        panel.setLayout(new SpringLayout());

        newAnnotation = new JButton("New");
        atvpanel.prefs().addJB(newAnnotation, panel, this);
        newAnnotation.setActionCommand("newAnnotation");

        JButton delete = new JButton("Delete");
        atvpanel.prefs().addJB(delete, panel, this);
        delete.setActionCommand("delete");

        JButton edit = new JButton("Edit");
        atvpanel.prefs().addJB(edit, panel, this);
        edit.setActionCommand("edit");

        JButton show = new JButton("Show/Hide");
        atvpanel.prefs().addJB(show, panel, this);
        show.setActionCommand("show");


        addNodes = new JToggleButton("Add Nodes");
        delNodes = new JToggleButton("Remove Nodes");
        atvpanel.prefs().addJB(addNodes, panel, this);
        atvpanel.prefs().addJB(delNodes, panel, this);

        addNodes.setActionCommand("pickNodes");
        delNodes.setActionCommand("delNodes");

        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Lay out the panel.
        SpringUtilities.makeCompactGrid(panel, 3, 2, // rows, cols
                5, 5, // initX, initY
                5, 2); // xPad, yPad

        return panel;
    }

    /**
     * Holds the "up" and "down" buttons handled in actionPerformed, in a 2 x 1 grid.
     */
    protected JComponent createArrows() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        panel.setLayout(new SpringLayout());

        JButton up = new JButton(new ArrowIcon(1));
        atvpanel.prefs().addJB(up, panel, this);
        up.setActionCommand("up");

        JButton down = new JButton(new ArrowIcon(3));
        atvpanel.prefs().addJB(down, panel, this);
        down.setActionCommand("down");

        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Lay out the panel.
        SpringUtilities.makeCompactGrid(panel, 2, 1, // rows, cols
                5, 5, // initX, initY
                5, 2); // xPad, yPad

        return panel;
    }

    /**
     * createScrollArea puts the annotations list in a JScrollPane inside of
     * the panel that it returns
     */
    protected JComponent createScrollArea() {
        // CREATE PANEL THAT CONTAINS THE SCROLLPANE
        JPanel panel = new JPanel();
        associationsList = new JList();
        // The prototype fixes every cell's width and height from this one long entry, so JList
        // does not measure each item. Only the length of the text matters.
        associationsList
                .setPrototypeCellValue(new NotungAssociation(
                        Color.BLACK,
                        "I am the very model of the modern major general something something something something something",
                        null,
                        null));
        associationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        associationsList.setLayoutOrientation(JList.VERTICAL);
        associationsList.setVisibleRowCount(3);
        associationsList.getSelectionModel().addListSelectionListener(this);
        // A NotungAssociation instance also serves as the cell renderer.
        associationsList.setCellRenderer(new NotungAssociation());
        JScrollPane listScroller = new JScrollPane(associationsList);
        panel.add(listScroller);
        // baselist is still empty here, so the selected index becomes -1 and nothing is selected.
        updateAnnotationsList(baselist);
        return panel;
    }

    public void valueChanged(ListSelectionEvent e) {
    }    
    
    /**
     * The listener is detached so that replacing the data and changing the selection fire no
     * valueChanged. The last entry is always selected afterwards; an empty list gives index -1,
     * which clears the selection.
     */
    public void updateAnnotationsList(LinkedList list) {
        associationsList.getSelectionModel().removeListSelectionListener(this);
        associationsList.setListData(list.toArray());
        associationsList.setSelectedIndex(list.size() - 1);
        associationsList.getSelectionModel().addListSelectionListener(this);
    }

    public void deleteAnnotation() {

        // Colours are recomputed without the removed entry before the list is rebuilt; the
        // selection then moves to the last entry.
        baselist.remove(associationsList.getSelectedValue());
        reloadAllAnnotations();

        updateAnnotationsList(baselist);

        atvpanel.getATVgraphic()._prefs.modified = true;
        atvpanel.repaint();
    }

    /**
     * Shows a modal dialog and reopens it on the same newAssoc until isDataGood() holds. Returns
     * null if the final dialog was cancelled. This method does not add the result to baselist.
     */
    public NotungAssociation makeAnnotationViaGui() {
        NotungAssociation newAssoc = new NotungAssociation(null, null, null,
                null);

        AssociationsChooser editColor = new AssociationsChooser(newAssoc,
                atvpanel, this, true);
        JDialog editColorDialog = AssociationsChooser.createDialog(atvpanel,
                "Create an Annotation", true, // modal
                editColor, editColor, null);

        editColor.setDialog(editColorDialog);
        editColorDialog.setVisible(true);

        /*
         * If cancelled, return null If not, show the dialog until they give
         * good input
         */

        while (!editColor.isDataGood()) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "<html>You have left a field empty that must be filled out.  <br>"
                            + "Please make sure you have entered a title for the annotation, and a string to <br> search for (if you have selected the regular expression option).</html>");
            editColor = new AssociationsChooser(newAssoc, atvpanel, this, true);
            editColorDialog = AssociationsChooser.createDialog(this,
                    "Create an Annotation", true, // modal
                    editColor, editColor, null);

            editColor.setDialog(editColorDialog);
            editColorDialog.setVisible(true);
        }

        // Cancellation is checked only after the loop, against the last dialog shown.
        if (editColor.cancelled()) {
            return null;
        } else {
            atvpanel.getATVgraphic()._prefs.modified = true;
            return newAssoc;
        }

    }

    // if na is isNewAnnotation = false, that means we are
    // reloading all the annotations and don't want to add
    // it to the list
    public void updateAnnotationsGui(NotungAssociation na,
            boolean isNewAnnotation) {
        if (na != null) {
            if (isNewAnnotation)
                baselist.add(na);

            if (!gui) {
                return;
            }

            updateAnnotationsList(baselist);

            // the annotation made or edited stays selected and visible
            associationsList.setSelectedValue(na, true);

        }

    }

    /**
     * Edits na in place through a modal dialog, so control returns only after it closes. The
     * modified flag is set only when the dialog was not cancelled.
     */
    public void showColorDialog(NotungAssociation na) {

        AssociationsChooser editColor = new AssociationsChooser(na, atvpanel,
                this, false);
        JDialog editColorDialog = AssociationsChooser.createDialog(this,
                "Edit Annotation", true, // modal
                editColor, editColor, null);
        editColor.setDialog(editColorDialog);
        editColorDialog.setVisible(true);

        if (!editColor.cancelled()) {
            atvpanel.getATVgraphic()._prefs.modified = true;
        }

    }

    public void actionPerformed(ActionEvent e) {
        // The New button is matched by source; every other control is matched by its action
        // command.
        if (e.getSource() == newAnnotation) {
            // Leaves node pick or remove mode before opening a dialog.
            resetLocalMode();
            NotungAssociation na = makeAnnotationViaGui();
            // Runs before the check below, because reloadAllAnnotations sets the coloured-node
            // count that the check reads.
            reloadAllAnnotations();

            // if they are not in pick nodes for annotation mode
            // then we warn them if we didn't find the string
            if (na != null && getMode() != PICK_NODES_FOR_ANNOTATION
                    && na.getNumberOfColoredNodes() == 0)
                JOptionPane.showMessageDialog(this, "Could not find \""
                        + na.getRegExString() + "\"", "Search",
                        JOptionPane.ERROR_MESSAGE);
        } else if ("delete".equals(e.getActionCommand())
                && getCurrentAnnotation() != null) {
            resetLocalMode();

            int result = JOptionPane.showConfirmDialog(getTopLevelAncestor(),
                    "Are you sure you want to delete this annotation?",
                    "Are you sure?", JOptionPane.YES_NO_OPTION);

            // only delete on an explicit "Yes"
            if (result != JOptionPane.YES_OPTION)
                return;

            deleteAnnotation();
        } else if ("edit".equals(e.getActionCommand())
                && getCurrentAnnotation() != null) {
            resetLocalMode();
            showColorDialog((NotungAssociation) associationsList
                    .getSelectedValue());
            associationsList.ensureIndexIsVisible(associationsList
                    .getSelectedIndex());
            // call this to make sure the
            // annotation name is changed
            associationsList.repaint();
            reloadAllAnnotations();

        } else if ("show".equals(e.getActionCommand())
                && getCurrentAnnotation() != null) {

            // CASE: SHOWING ANNOTATION
            getCurrentAnnotation().toggleEnabled();

            reloadAllAnnotations();
        } else if ("pickNodes".equals(e.getActionCommand())) {
            // A click on the active toggle returns to mode 0. Selecting one toggle clears the
            // other, so at most one node mode is active.
            if (getMode() != PICK_NODES_FOR_ANNOTATION) {
                ((JToggleButton) e.getSource()).setSelected(true);
                setMode(PICK_NODES_FOR_ANNOTATION);
                delNodes.setSelected(false);
            } else {
                ((JToggleButton) e.getSource()).setSelected(false);
                setMode(0);
            }

        } else if ("delNodes".equals(e.getActionCommand())) {
            if (getMode() != DEL_NODES_FOR_ANNOTATION) {
                ((JToggleButton) e.getSource()).setSelected(true);
                setMode(DEL_NODES_FOR_ANNOTATION);
                addNodes.setSelected(false);
            } else {
                ((JToggleButton) e.getSource()).setSelected(false);
                setMode(0);
            }

        } else if ("up".equals(e.getActionCommand())) {

            // List order sets colouring precedence in reloadAllAnnotations, so moving an entry
            // changes which colour wins. Example: [A, B, C] with C selected becomes [A, C, B].
            NotungAssociation current_association = (NotungAssociation) associationsList
                    .getSelectedValue();
            int current_index = baselist.indexOf(current_association);

            // The top entry cannot move up.
            if (current_index == 0) {
                return;
            }

            baselist.remove(current_association);
            baselist.add(current_index - 1, current_association);

            // put them all back on again
            reloadAllAnnotations();
            updateAnnotationsList(baselist);

            // reselect the association to make sure it is still highlighted
            associationsList.setSelectedValue(current_association, true);
            atvpanel.getATVgraphic()._prefs.modified = true;

        } else if ("down".equals(e.getActionCommand())) {

            NotungAssociation current_association = (NotungAssociation) associationsList
                    .getSelectedValue();
            int current_index = baselist.indexOf(current_association);

            // if we are already at the bottom then exit, we can't go
            // anywhere
            if (current_index == baselist.size() - 1) {
                return;
            }

            baselist.remove(current_association);
            baselist.add(current_index + 1, current_association);

            // put them all back on again
            reloadAllAnnotations();
            updateAnnotationsList(baselist);

            // reselect the association to make sure it is still highlighted
            associationsList.setSelectedValue(current_association, true);
            atvpanel.getATVgraphic()._prefs.modified = true;
        }

    }

    void resetLocalMode() {
        delNodes.setSelected(false);
        addNodes.setSelected(false);
        setMode(0);
    }

    /**
     * Recolours all external nodes from baselist. Each node gets the colour of at most one
     * annotation, because a coloured node is removed from nodes and later annotations never see
     * it.
     */
    public void reloadAllAnnotations() {

        Vector nodes = null;

        if (gui) {
            // it's a GUI
            nodes = atvpanel.getATVgraphic().getTree()
                    .getAllExternalNodes();
        } else {
            // it's the command line
            nodes = tree.getAllExternalNodes();
        }

        // Iteration runs over this snapshot of baselist.
        Vector annotations = new Vector(baselist);

        /*
         * Erase all coloration
         */
        for (int i = 0; i < nodes.size(); i++) {
            Node n = (Node) nodes.get(i);
            n.setIsAnnotated(false);
        }

        /*
         * Recolor all annotations. The lowest annotation in the list is the
         * most pertinent, so it goes first. Once a node has been colored by
         * one annotation, no other annotation recolors it.
         */

        for (int x = annotations.size() - 1; x >= 0; x--) {

            NotungAssociation annot = (NotungAssociation) annotations.get(x);

            // A disabled annotation colours nothing and reports 0, which leaves its nodes free for
            // annotations applied after it.
            if (!annot.isEnabled()) {
                annot.setNumberOfColoredNodes(0);
            } else {

                int colors = 0;

                // A node matched by several regexes of one annotation is counted once, because it
                // is removed on the first match.
                for (int r = 0; r < annot.getRegExStringsInArray().length; r++) {
                    String regex = annot.getRegExStringsInArray()[r];

                    Iterator it = nodes.iterator();
                    while (it.hasNext()) {

                        Node n = (Node) it.next();

                        // we only paint nodes that are NOT lost
                        if (!n.isLost()
                                && annot.nodeMatchesRegex(n, regex)
                                && !annot.doesNotColor(n)) {

                            n.setColor(annot.getAnnotationColor());
                            n.setIsAnnotated(true);
                            colors++;

                            // take the node out so no other annotation
                            // colors it again
                            it.remove();

                        }
                    }

                }
                // Manually added nodes are coloured after the regex pass. Unlike that pass, this
                // one does not check isLost or doesNotColor.
                Iterator it = nodes.iterator();
                while (it.hasNext()) {
                    Node n = (Node) it.next();

                    // manually added nodes are colored too
                    if (annot.nodeIsManuallyAdded(n)) {
                        n.setColor(annot.getAnnotationColor());
                        n.setIsAnnotated(true);
                        colors++;
                       
                        it.remove();
                    }
                }


                // This total (regex matches plus manual additions) is what actionPerformed tests
                // when it shows the "Could not find" warning.
                annot.setNumberOfColoredNodes(colors);


            }
        }

        // Without a GUI there is no graphic to repaint.
        if (gui) {
            atvpanel.getATVgraphic().repaint();
        }
        repaint();
    }

    public boolean annotationIsSelected() {
        return associationsList.getSelectedIndex() != -1;
    }

    public int getMode() {
        return _mode;
    }

    public void setMode(int mode) {
        _mode = mode;
    }

    public void setAddMode() {
        this.setMode(PICK_NODES_FOR_ANNOTATION);
        addNodes.setSelected(true);

    }

    /*
     * Parses the annotation string and adds the annotations it describes.
     */
    public void setAnnotationString(String annotation) throws AnnotationError {

        if (annotation == null || annotation.trim().equals("")) {

            throw new AnnotationError("There is no Annotation");

        } else {
            String[] annotations = annotation.trim().split("\\s*---\\s*");

            int current_index = 1;
            int temp_index = 0;

            for (int x = 0; x < annotations.length; x++) {

                Vector nodes = new Vector(); // create a vector
                Vector removedNodes = new Vector(); // so we can remove them
                // later.

                String title;
                String regEx;
                // Offsets restart at 0 for each record.
                current_index = 0;
                temp_index = annotations[x].indexOf(":::"); // from the current
                // index
                Color tempColor;
                String tempString = annotations[x].substring(current_index,
                        temp_index); // return the first segment, which
                tempColor = new Color(Integer.parseInt(tempString)); // is the
                // color
                current_index = annotations[x].indexOf(":::", current_index) + 3; // get
                // the
                // title
                title = annotations[x].substring(current_index, annotations[x]
                        .indexOf(":::", current_index));
                current_index = annotations[x].indexOf(":::", current_index) + 3;

                regEx = annotations[x].substring(current_index, annotations[x]
                        .indexOf(":::", current_index));

                current_index = annotations[x].indexOf(":::", current_index) + 3;
                tempString = annotations[x].substring(current_index);

                // this looks for the ::: signifying the arrays of nodes not
                // colored
                current_index = tempString.indexOf(":::");

                ND.debug("nodes are " + tempString + " " + current_index);

                if (current_index >= 0) {
                    // this takes us past the end of the
                    // manually added nodes and to the not colored
                    // nodes
                    String tempString2 = tempString.substring(current_index + 3);

                    String[] removed_nodes = tempString2.split("___");
                    for (int y = 0; y < removed_nodes.length; y++) {
                        removedNodes.add(removed_nodes[y]);
                    }

                }

                // so we gotta cut it down so that we just have the
                // manually added nodes
                if (current_index >= 0) {
                    tempString = tempString.substring(0, current_index);
                } // gets the nodes being colored

                // Splitting an empty string gives one empty name, so an empty segment is skipped
                // instead.
                if (tempString.length() == 0) {

                    /*
                     * do nothing, we do not need to split up stuff here since
                     * there are no nodes manually added
                     */

                } else {
                    // look for "___" marking each node, and creating a
                    // seperate node for each

                    String[] indiv_nodes = tempString.split("___");

                    for (int y = 0; y < indiv_nodes.length; y++) {
                        nodes.add(indiv_nodes[y]);
                    }

                }

                // CREATE a temp Annotation Object with the title, color
                NotungAssociation tempAnnotation = new NotungAssociation();
                tempAnnotation.setAnnotationName(title);
                // This sentinel marks a record with no search string; the annotation's regex is
                // then left unset.
                if (!regEx.equals("NOREGEXSTRINGHERE")) {
                    tempAnnotation.setRegExString(regEx);
                }
                tempAnnotation.setAnnotationColor(tempColor);

                tempAnnotation.setDoNotColorList(removedNodes);
                tempAnnotation.setManuallyAddedList(nodes);
                // The annotation is added to baselist before correctAnnotationData runs.
                updateAnnotationsGui(tempAnnotation, true);

                tempAnnotation.correctAnnotationData();

            } // for each annotation

            // reload all of the annotations based off of what we got from
            // the frm file, or somewhere else.
            reloadAllAnnotations();

        }

    }

    /**
     * Joins the strings of all annotations together.
     */
    public String getAnnotationsString() {

        // join all the annotation strings together

        String toNHXString = new String();
        Iterator it = baselist.iterator();

        while (it.hasNext()) {

            NotungAssociation annot = (NotungAssociation) it.next();
            // No separator is added between entries, so each toString() must supply its own "---"
            // for the result to parse back through setAnnotationString.
            toNHXString = toNHXString + annot.toString();

        }

        return toNHXString;
    }

    /**
     * Returns null when no entry is selected.
     */
    public NotungAssociation getCurrentAnnotation() {
        return (NotungAssociation) associationsList.getSelectedValue();
    }

    /**
     * Adds the node to the current annotation. If the node is in the
     * "do not color" list it is taken off that list. Otherwise, if it is not
     * already a string search match or manually added, it is put in the
     * "manual add list".
     *
     * @param node
     */
    public void addNodeToCurrentAnnotation(Node node) {

        // Precondition: an annotation is selected.
        NotungAssociation currentAnnotation = getCurrentAnnotation();

        // Checked first, so that a regex match excluded earlier is re-included, not added to the
        // manual list as well.
        if (currentAnnotation.doesNotColor(node)) {
            currentAnnotation.removeFromDoNotColor(node);
            return;
        }

        // hey, if it matches the string search
        // then they don't need to see the node
        // highlighted again
        if (currentAnnotation.nodeMatchesAnyRegex(node))
            return;

        if (currentAnnotation.nodeIsManuallyAdded(node))
            return;

        currentAnnotation.manuallyAddNode(node);

    }

    public void removeNodeFromCurrentAnnotation(Node node) {
        // Precondition: an annotation is selected. A node that is neither manually added nor a
        // regex match is left unchanged.
        NotungAssociation currentAnnotation = getCurrentAnnotation();

        // if it was not used in coloring the node then we can do nothing
        if (currentAnnotation.doesNotColor(node)) {
            return;
        }

        // if it was manually added then we just take it off
        // the manually added list
        if (currentAnnotation.nodeIsManuallyAdded(node)) {

            currentAnnotation.removeFromManuallyAddedNodes(node);
            return;
        }

        // if it was a regex string match then we just need to add it to the
        // do not color list

        if (currentAnnotation.nodeMatchesAnyRegex(node)) {
            currentAnnotation.addToDoNotColor(node);
            return;
        }

    }

}

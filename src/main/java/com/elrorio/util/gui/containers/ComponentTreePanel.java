/*
 * A horizontal split pane that pairs a ComponentTree on the left, inside a scroll pane, with a
 * CardPanel on the right. Each Item added goes into the tree and also into the card panel under
 * its getName, so a tree entry and its component share that name. The tree does not switch cards
 * by itself. A TreeSelectionListener added through addTreeSelectionListener can read
 * getSelectedNodeName and pass the result to showComponent. The no-argument constructor uses a
 * blank placeholder root and hides it.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionListener;

@SuppressWarnings("serial")
public class ComponentTreePanel
    extends JSplitPane {

    private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
    private static final int DIVIDER_LOCATION = 130;

    protected final ComponentTree tree;
    protected final CardPanel viewPanel;

    public ComponentTreePanel(ComponentTree.Item rootNode) {
        super(HORIZONTAL_SPLIT);
        tree = new ComponentTree(rootNode);
        viewPanel = new CardPanel();
        // The root's component is registered too, so showComponent works with the root's name.
        viewPanel.add(rootNode.asJComponent(), rootNode.getName());
        initComponents();
    }

    public ComponentTreePanel() {
        // A placeholder root with blank name and text; it is hidden just below, so only the added
        // nodes appear as top-level entries.
        this(new ComponentTree.Item() {
            public String getName() { return ""; }
            public String getText() { return ""; }
            public Icon getIcon() { return null; }
            public Icon getExpandedIcon() { return null; }
            public JComponent asJComponent() { return new JPanel(); }
        });
        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
    }

    public ComponentTree.Item getRoot() {
        return tree.getRoot();
    }

    public void addNode(ComponentTree.Item parent, ComponentTree.Item node) {
        Assert.notNull(node);
        tree.addNode(parent, node);
        // The tree is updated before the card. The card is keyed by getName, which showComponent
        // and getSelectedNodeName use.
        viewPanel.add(node.asJComponent(), node.getName());
    }

    public void addNode(ComponentTree.Item node) {
        // Appends under the current root Item.
        addNode(getRoot(), node);
    }

    public void removeNode(ComponentTree.Item node) {
        // A null node is ignored.
        if (node == null) {
            return;
        }
        tree.removeNode(node);
        // The card is removed by instance, so asJComponent must return the same instance that was
        // added for the card to be found.
        viewPanel.remove(node.asJComponent());
    }

    /**
     * The tree keeps its root node, but every card is removed from the card panel, including the
     * root's.
     */
    public void clear() {
        tree.clearNodes();
        viewPanel.clear();
    }

    public String getSelectedNodeName() {
        ComponentTree.Item selected = tree.getSelectedNode();
        return selected != null ? selected.getName() : null;
    }

    public void showComponent(String componentName) {
        viewPanel.show(componentName);
    }

    public void addTreeSelectionListener(TreeSelectionListener listener) {
        tree.addTreeSelectionListener(listener);
    }

    public void selectComponent(int row) {
        // Rows count only visible rows; with the root hidden, row 0 is the first child.
        tree.setSelectionRow(row);
    }

    private void initComponents() {
        // Zero minimum sizes let the divider move to either edge. The divider starts 130 pixels
        // from the left.
        viewPanel.asJComponent().setMinimumSize(MINIMUM_SIZE);
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setMinimumSize(MINIMUM_SIZE);
        setLeftComponent(scrollPane);
        setRightComponent(viewPanel.asJComponent());
        setDividerSize(5);
        setDividerLocation(DIVIDER_LOCATION);
        setOneTouchExpandable(true);
        setContinuousLayout(true);
    }
}

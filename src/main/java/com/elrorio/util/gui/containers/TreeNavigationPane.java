package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree of components on the left and the selected component on the right. A component names its card by
 * its id ({@link Identifiable}), shows its text and icon in the tree ({@link TreeItem}), and may offer a popup
 * menu ({@link PopupMenuOwner}).
 */
public class TreeNavigationPane extends JPanel {
    protected final NavigationTree tree;
    protected final JPanel container = new JPanel(new CardLayout());

    /**
     * Zero minimum sizes let the divider move fully to either side, since a split pane keeps each
     * side at least at its minimum size.
     */
    public TreeNavigationPane(JComponent root) {
        super(new BorderLayout());
        Assert.notNull(root);
        tree = new NavigationTree(root);
        container.add(root, cardName(root));
        JScrollPane treePane = new JScrollPane(tree);
        treePane.setMinimumSize(new Dimension(0, 0));
        container.setMinimumSize(new Dimension(0, 0));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, container);
        split.setDividerLocation(180);
        split.setContinuousLayout(true);
        add(split);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                // With no selection the current card stays shown.
                JComponent selected = tree.getSelectedComponent();
                if (selected != null) {
                    ((CardLayout) container.getLayout()).show(container, cardName(selected));
                }
            }
        });
    }

    public JComponent getRoot() {
        return tree.getRootComponent();
    }

    /**
     * Adds a component under a parent already in the tree; a null component is left out.
     */
    public void addNode(JComponent parent, JComponent node) {
        if (node == null) {
            return;
        }
        tree.addNode(parent, node);
        container.add(node, cardName(node));
    }

    /**
     * The tree leaves its root node and unknown components alone.
     */
    public void removeNode(JComponent node) {
        if (node == null) {
            return;
        }
        tree.removeNode(node);
        container.remove(node);
    }

    /**
     * The identity hash stays the same for an object's whole lifetime, so adding and showing a
     * component compute the same name.
     */
    static String cardName(JComponent component) {
        return component instanceof Identifiable ? ((Identifiable) component).getId()
                : String.valueOf(System.identityHashCode(component));
    }

    /**
     * The tree of components.
     */
    public static class NavigationTree extends JTree {
        private final DefaultTreeModel model;

        public NavigationTree(JComponent root) {
            super(new DefaultTreeModel(new DefaultMutableTreeNode(root)));
            model = (DefaultTreeModel) getModel();
            setCellRenderer(new Renderer());
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    showMenu(event);
                }

                @Override
                public void mouseReleased(MouseEvent event) {
                    showMenu(event);
                }
            });
        }

        public JComponent getRootComponent() {
            return (JComponent) ((DefaultMutableTreeNode) model.getRoot()).getUserObject();
        }

        public void setRoot(JComponent root) {
            model.setRoot(new DefaultMutableTreeNode(root));
        }

        public void addNode(JComponent parent, JComponent node) {
            DefaultMutableTreeNode parentNode = find(parent);
            Assert.notNull(parentNode);
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(node);
            model.insertNodeInto(child, parentNode, parentNode.getChildCount());
            // The parent is expanded so the new child is visible at once.
            expandPath(new TreePath(parentNode.getPath()));
        }

        public void removeNode(JComponent node) {
            DefaultMutableTreeNode treeNode = find(node);
            if (treeNode != null && treeNode.getParent() != null) {
                model.removeNodeFromParent(treeNode);
            }
        }

        public JComponent getSelectedComponent() {
            TreePath path = getSelectionPath();
            return path == null ? null : (JComponent) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        }

        /**
         * Breadth-first search that compares by identity, not equals, and returns the first match,
         * or null.
         */
        private DefaultMutableTreeNode find(JComponent component) {
            Enumeration<?> nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                if (node.getUserObject() == component) {
                    return node;
                }
            }
            return null;
        }

        /**
         * Called on both press and release because the popup trigger comes on press on some
         * platforms and on release on others. The node under the pointer is selected first, so its
         * card is shown and the menu acts on it.
         */
        private void showMenu(MouseEvent event) {
            if (!event.isPopupTrigger()) {
                return;
            }
            TreePath path = getPathForLocation(event.getX(), event.getY());
            if (path == null) {
                return;
            }
            setSelectionPath(path);
            Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (item instanceof PopupMenuOwner) {
                ((PopupMenuOwner) item).showMenu(this, event.getX(), event.getY());
            }
        }
    }

    /**
     * Shows the text and icon of TreeItem components; other values keep the default rendering.
     */
    private static final class Renderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Object item = ((DefaultMutableTreeNode) value).getUserObject();
            if (item instanceof TreeItem) {
                setText(((TreeItem) item).getText());
                setIcon(((TreeItem) item).getIcon());
            }
            return this;
        }
    }
}

package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Binds the enabled state of components to a button, see {@link EnablingController}.
 */
public final class Enabler {
    private Enabler() {
    }

    public static EnablingController bind(AbstractButton button, JComponent... components) {
        return new EnablingController(button, components);
    }

    /**
     * A null condition is rejected here; use bind when there is no condition.
     */
    public static EnablingController bindWithCondition(AbstractButton button, Condition condition, JComponent... components) {
        Assert.notNull(condition);
        return new EnablingController(button, condition, components);
    }

    /**
     * A further condition for enabling the bound components.
     */
    public interface Condition {
        boolean enabled();
    }

    /**
     * Enables only while the combo box holds at least one item. The controller listens to the
     * button alone, so a change in the combo box takes effect only after an explicit update().
     */
    public static class ComboNotEmptyCondition implements Condition {
        private final JComboBox combo;

        public ComboNotEmptyCondition(JComboBox combo) {
            this.combo = combo;
        }

        public boolean enabled() {
            return combo.getItemCount() > 0;
        }
    }

    /**
     * Enables only while the given box is selected; a change of that box also needs an explicit
     * update().
     */
    public static class BoxSelectedCondition implements Condition {
        private final AbstractButton box;

        public BoxSelectedCondition(AbstractButton box) {
            this.box = box;
        }

        public boolean enabled() {
            return box.isSelected();
        }
    }
}

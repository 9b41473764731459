/*
 * Builds the editing item for one action: the factory is asked for a PropertyPanel per property
 * descriptor, and descriptors it cannot serve are dropped. The remaining panels are wrapped in a
 * CommonActionPanel, and a CommonActionPresenter is created from the action class, that panel and
 * the names of all descriptors. The display name returned by toString comes from the class's
 * simple name after two regex replacements, and supports matches only the exact class the item was
 * built from.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionPresenter;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.util.List;

import javax.swing.JComponent;

public class CommonActionItem implements ActionItem {

    /**
     * Turns any exception from the factory into null, which the IsNull filter in the constructor
     * then removes. One failing property is skipped rather than aborting the whole item.
     */
    private static class PanelCreator extends UnaryFunction<PropertyDescriptor, PropertyPanel> {

        private final PropertyPanelFactory factory;
        private final Action action;

        private PanelCreator(PropertyPanelFactory factory, Action action) {
            this.factory = factory;
            this.action = action;
        }

        @Override
        public PropertyPanel evaluate(PropertyDescriptor descriptor) {
            try {
                return factory.create(descriptor, action);
            } catch (Exception e) {
                return null;
            }
        }

    }

    private static class NameExtractor extends UnaryFunction<PropertyDescriptor, String> {

        @Override
        public String evaluate(PropertyDescriptor descriptor) {
            return descriptor.propertyName;
        }

    }

    private static final String[] strings;
  static {
    strings = new String[]{
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
  };
  }
    private final Class actionClass;
    private final String name;
    private final CommonActionPanel panel;
    private final ActionPresenter presenter;

    public CommonActionItem(Action action, PropertyPanelFactory factory) {
        int flowCounter = PropertyPanel.flowCounter;
        actionClass = action.getClass();
        // replaceAll treats strings[3] and strings[1] as regular expressions and the others as
        // replacement text, where $ and backslash are special. The second pass works on the output
        // of the first.
        name = actionClass.getSimpleName().replaceAll(strings[3],
                strings[2]).
                replaceAll(strings[1],
                strings[0]); // NON-NLS

        PropertyDescriptor[] descriptors = action.getPropertyDescriptors();
        List<PropertyPanel> panels = Algorithms.copyIf(
                TransformIterator.iterator(descriptors, new PanelCreator(factory, action)),
                UnaryPredicate.not(new IsNull<PropertyPanel>())
        );

        panel = new CommonActionPanel(panels);
        // Names come from every descriptor, including those whose panel was dropped. For such a
        // name CommonActionPanel returns null from getParameter and false from validateParameter.
        List<String> names = Algorithms.copy(TransformIterator.iterator(descriptors, new NameExtractor()));
        presenter = new CommonActionPresenter(actionClass, panel, names);
        if (AbstractEvent.flowFlag) {
            flowCounter++;
            PropertyPanel.flowCounter = flowCounter;
        }
    }

    public JComponent getComponent() {
        return panel.asComponent();
    }

    public ActionPresenter getPresenter() {
        return presenter;
    }

    public boolean supports(Class actionClass) {
        // An identity comparison, so a subclass of the action class is not matched.
        return actionClass == this.actionClass;
    }

    @Override
    public String toString() {
        return name;
    }

  /**
   * Convert a string to a char array; single-char values get an extra xor
   * 
   * @param value
   *          the string to convert
   * @return an array of chars
   */
  private static char[] toCharBuffer(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // This mask and the index-0 key 0x71 from decodeString together act on a one-char value.
      chars[0] ^= 0x47;
    }
    return chars;
  }

  /**
   * Decode a char array using a repeating xor key
   * @param value the char array to decode
   * @return a decoded string
   */
  private static String decodeString(final char[] value) {
    for (int index = 0, valueLength = value.length; index < valueLength; index++)
      value[index] = (char) (value[index] ^ (((index % 5 == 0) ? 0x0071 :
          (index % 5 == 1) ? 0x000C :
          (index % 5 == 2) ? 0x007F :
          (index % 5 == 3) ? 0x003D : 0x0047)));
    return new String(value).intern();
  }

}

/*
 * Carries an array of Group objects in a management message. accept hands the message and its
 * connection to the Handler overload typed for this class. Whenever the constructor or the setter
 * stores the array, it is first passed to Assert.notNull. toString renders the array with
 * Arrays.toString after a label decoded once at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class GroupsMessage implements Message<GroupsMessage.Handler> {

    private Group[] groups;

    public GroupsMessage(Group[] groups) {
        Assert.notNull(groups);
        // Keeps the caller's array itself, not a copy, so later changes to its elements show
        // through getGroups and toString.
        this.groups = groups;
    }

    public GroupsMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the elements in brackets, and prints null if the no-argument
        // constructor left groups unset.
        return label + Arrays.toString(groups) + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(GroupsMessage message, ManagementConnection connection);
    }


    private static final String label = decode(toChars(""));

    // Single-character strings get an extra XOR before decoding.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x7f;
        }
        return ac;
    }

    // XOR-decodes with a five-value repeating key.
    private static String decode(char ac[]) {
        int j;
        char ac1[];
        int i = (ac1 = ac).length;
        for (j = 0; i > j; ) {
            // Index 2 gives 2 % 5 = 2 and the case 2 key.
            switch (j % 5) {
                case 0: // '\0'
                    ac1[j] ^= 0x3e;
                    break;

                case 1: // '\001'
                    ac1[j] ^= 7;
                    break;

                case 2: // '\002'
                    ac1[j] ^= 0x2e;
                    break;

                case 3: // '\003'
                    ac1[j] ^= 0x59;
                    break;

                default:
                    ac1[j] ^= 0x7f;
                    break;
            }
            j++;
        }
        return (new String(ac1)).intern();
    }
}

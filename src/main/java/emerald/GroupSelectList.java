package emerald;

import jclass.bwt.JCList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;

/**
 * One tab page of GroupSelect: a list of newsgroups that fills the whole panel. GroupSelect fills
 * and reads the list directly.
 */
public class GroupSelectList extends Panel {
    JCList list = new JCList();

    public GroupSelectList() {
        setLayout(new BorderLayout());
        list.setBackground(Color.white);
        add(list, BorderLayout.CENTER);
    }
}

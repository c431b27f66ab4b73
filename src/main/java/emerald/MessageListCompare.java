/*
 * Tells the list sorter whether elem1 sorts after elem2 for one column: sizes numerically, dates
 * by year, month then day, times by hour, minute then second, and any other column by
 * case-sensitive string order; equal values give false.
 */
package emerald;

import jclass.util.JCSortInterface;

public class MessageListCompare implements JCSortInterface {
  private int sortField = -1;

  public MessageListCompare(int field) {
    sortField = field;
  }

  public boolean compare(Object elem1, Object elem2) {
    if (sortField == FolderIndex.SIZE) {
      // Sizes must be decimal integer text, otherwise the constructor throws
      // NumberFormatException.
      Integer int1 = new Integer(elem1.toString());
      Integer int2 = new Integer(elem2.toString());
      if (int1.intValue() > int2.intValue())
        return true;
    } else if (sortField == FolderIndex.DATE) {
      // dates come either as mm-dd-yyyy or as yyyy-mm-dd
      String date = elem1.toString();
      Integer d1, m1, y1;
      // A dash at index 2 means month first, with the year at positions 6 to 9; otherwise the year
      // occupies 0 to 3, the month 5 to 6 and the day 8 to 9.
      if (date.charAt(2)=='-') {
        m1 = new Integer(date.substring(0,2));
        d1 = new Integer(date.substring(3,5));
        y1 = new Integer(date.substring(6,10));
      } else {
        y1 = new Integer(date.substring(0,4));
        m1 = new Integer(date.substring(5,7));
        d1 = new Integer(date.substring(8,10));
      }
      date = elem2.toString();
      Integer d2, m2, y2;
      if (date.charAt(2)=='-') {
        m2 = new Integer(date.substring(0,2));
        d2 = new Integer(date.substring(3,5));
        y2 = new Integer(date.substring(6,10));
      } else {
        y2 = new Integer(date.substring(0,4));
        m2 = new Integer(date.substring(5,7));
        d2 = new Integer(date.substring(8,10));
      }

      // Fields are compared from most to least significant, so a later year wins whatever the
      // month.
      if (y1.intValue() > y2.intValue())
        return true;
      if (y1.intValue() == y2.intValue()) {
        if (m1.intValue() > m2.intValue())
          return true;
        if (m1.intValue() == m2.intValue() && d1.intValue() > d2.intValue())
          return true;
      }
    } else if (sortField == FolderIndex.TIME) {
      String time = elem1.toString();
      // Times are read at fixed positions as hh, mm and ss; the separator characters are not
      // checked.
      Integer h1 = new Integer(time.substring(0,2));
      Integer m1 = new Integer(time.substring(3,5));
      Integer s1 = new Integer(time.substring(6,8));
      time = elem2.toString();
      Integer h2 = new Integer(time.substring(0,2));
      Integer m2 = new Integer(time.substring(3,5));
      Integer s2 = new Integer(time.substring(6,8));
      if (h1.intValue() > h2.intValue())
        return true;
      if (h1.intValue() == h2.intValue()) {
        if (m1.intValue() > m2.intValue())
          return true;
        if (m1.intValue() == m2.intValue() && s1.intValue() > s2.intValue())
          return true;
      }
    } else if (elem1.toString().compareTo(elem2.toString())>0)
      return true;
    // Reached when elem1 is equal to or less than elem2.
    return false;
  }
}

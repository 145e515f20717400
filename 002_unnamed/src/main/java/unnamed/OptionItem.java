/*
 * A menu entry with a label and an optional list of choices cycled with wrap-around, linked into a
 * tree through parent and children that findById searches.
 */
package unnamed;

import java.util.Vector;

public final class OptionItem {
   private String label;
   private String[] options;
   /**
    * setSelectedIndex does no range check; an index outside options makes getSelectedOption throw.
    */
   private int selectedIndex;
   
   public int id;
   public OptionItem parent;
   public Vector children;
   
   public OptionItem(String label, String[] options) {
       this.label = label;
       this.options = options;
       this.selectedIndex = 0;
       this.children = null;
   }

   public final void setSelectedIndex(int index) {
       this.selectedIndex = index;
   }

   public final int getSelectedIndex() {
       return this.selectedIndex;
   }

   public final String getLabel() {
       return this.label;
   }
   

  /**
   * Label "Sound" with options {"On", "Off"} and index 1 gives "Sound Off"; with no options or an
   * empty choice it gives just the label.
   */
  public final String getDisplayText() {
      if (this.label == null) {
          return "";
      } else {
          String option;
         return (option = this.getSelectedOption()).equals("") ? this.label : this.label + " " + this.getSelectedOption();
      }
   }

   public final String getSelectedOption() {
      return this.options == null ? "" : this.options[this.selectedIndex];
   }

   /**
    * With two options, index 1 advances to 2 and wraps to 0; selectPrevious likewise wraps 0 to
    * the last index.
    */
   public final void selectNext() {
       if (this.options != null) {
           ++this.selectedIndex;
           if(this.selectedIndex >= this.options.length) {
               this.selectedIndex = 0;
           }
       }
   }

   public final void selectPrevious() {
       if (this.options != null) {
           --this.selectedIndex;
           if(this.selectedIndex < 0) {
               this.selectedIndex = this.options.length - 1;
           }
       }
   }
   
   
   /**
    * Depth-first, checking this item before each child subtree in order; the first match wins when
    * ids repeat, and null means none was found.
    */
   public final OptionItem findById(int wantedId) {
       if(this.id == wantedId) {
           return this;
       } else {
           if(this.children != null) {
               for(int i = 0; i < this.children.size(); ++i) {
                   OptionItem result;
                   if((result = ((OptionItem)this.children.elementAt(i)).findById(wantedId)) != null) {
                       return result;
                   }
               }
           }

           return null;
       }
   }
}

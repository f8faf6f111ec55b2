/*
 * Provides two comparators. One orders files from newest to oldest modification time; the other
 * orders strings in natural order, with each result reduced to -1, 0 or 1.
 */
package com.DalriBex;

import java.io.File;
import java.util.Comparator;

public class ComparatorAdapter {    
     static class CompratorByLastModifiedDESC implements Comparator<File>   
    {    
        public int compare(File f1, File f2) 
        {    
            // A newer f1 gives a positive difference and sorts first: times 200 and 100 return -1.
            // Returning only the sign avoids casting the long difference to int.
            long diff = f1.lastModified() - f2.lastModified();    
            if (diff > 0)    
                return -1;    
            else if (diff == 0)    
                return 0;    
            else    
                return 1;    
        }    
        
        public boolean equals(Object obj){    
            return true;    
        }    
  
    }    

     static class CompratorByString implements Comparator<String>   
    {    
        public int compare(String s1, String s2) 
        {    
            // compareTo can return any int, for example 5 for "f" against "a"; it is mapped to 1,
            // 0 or -1.
            long diff = s1.compareTo(s2);
            if (diff > 0)    
                return 1;    
            else if (diff == 0)    
                return 0;    
            else    
                return -1;    
        }    
        
          public boolean equals(Object obj){    
            return true;    
          }    
    }

}

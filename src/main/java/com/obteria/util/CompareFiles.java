/*
 * Prints two hard-coded files byte by byte, side by side. Pairs that differ are marked with >>>.
 * Output stops at the end of the shorter file.
 */
package com.obteria.util;

import java.io.File;
import java.io.FileInputStream;

public class CompareFiles {

    public static void main(String[] args) {

        try {
            File f1 = new File("C:\\temp\\obj22.in");
            File f2 = new File("C:\\temp\\obj22.txt");
        
            FileInputStream inStream1 = new FileInputStream(f1);
            FileInputStream inStream2 = new FileInputStream(f2);
            
            int val1 = -1;
            int val2 = -1;
            
            // The && short-circuits, so once the first file ends the second is not read. Unmatched
            // trailing bytes are never printed.
            while ((val1 = inStream1.read()) != -1 &&
                   (val2 = inStream2.read()) != -1) {

                // For example, bytes 65 and 66 print as ">>>65", a tab, then "66".
                System.out.println((val1 != val2 ? ">>>" : "" ) + val1 + "\t" + val2);
            }
            
            
            inStream1.close();
            inStream2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/* STAND-IN for the old Swing package com.sun.java.swing, which the JDK no longer has: its JDialog is Swing's. */
package com.sun.java.swing;

public class JDialog extends javax.swing.JDialog
{
}

/*
 * Declares an empty class with no fields, constructors or methods.
 */
package newdim.com.dwgview.ui;

public class UIUpdateAlertDialog {
}

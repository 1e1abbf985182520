/*
 * Empty public class with no fields or methods.
 */
package ac.bufslink.paradise;

public class Table {

}

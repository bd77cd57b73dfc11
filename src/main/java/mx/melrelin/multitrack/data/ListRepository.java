/*
 * Declares an empty class in the data package, with no fields or methods.
 */
package mx.melrelin.multitrack.data;

public class ListRepository {
}

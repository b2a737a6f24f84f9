/*
 * Holds one int constant, 2131427462, which Java copies into any class that reads it.
 */
package unnamed;

public final class ClassicsFooterIds {
  public static final int srl_classics_footer = 2131427462;
}

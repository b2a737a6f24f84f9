/*
 * Declares one method through which an implementer is handed another Attachable.
 */
package unnamed;

public interface Attachable {
  void attach(Attachable attachable);
}

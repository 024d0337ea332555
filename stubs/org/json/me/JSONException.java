// Stand-in for the J2ME JSON library's exception (no registry serves that library):
// deviceManager.UAforTomeGame names it in its throws clause.
package org.json.me;

public class JSONException extends Exception {
}

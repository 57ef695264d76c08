/*
 * Holds a language code and its integer command. toString renders both, passing the command and a
 * closing brace to StateNames.appendCodeToBuilder.
 */
package app.language;

import app.enhance.StateNames;

public final class LanguageBean {
  public String code;

  public int command;

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("LanguageBean = {code='");
    sb.append(this.code);
    sb.append("', cmd=");
    return StateNames.appendCodeToBuilder(sb, this.command, '}');
  }
}

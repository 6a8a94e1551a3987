/*
 * Declares one no-argument reload() callback for screens to implement.
 */
package no.fp.prod.mobilbank;

public interface ReloadWebView {
  public void reload();
}

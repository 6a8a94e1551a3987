/*
 * Fragment subclass holding an integer id that callers assign through setId.
 */
package no.fp.prod.mobilbank;

import androidx.fragment.app.Fragment;

public class MenuFragment extends Fragment {

  protected int id;

  public MenuFragment() {
    super();
  }

  public void setId(int id) {
    this.id = id;
  }
}

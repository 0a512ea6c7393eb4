/*
 * Builds a HexTableFragment_ carrying the arguments collected so far, returned under its
 * HexEditorFragment type.
 */
package tuba.tools.fragments;

import org.androidannotations.api.builder.FragmentBuilder;

public class HexTableFragmentBuilder extends FragmentBuilder<HexTableFragmentBuilder, HexEditorFragment> {


    public HexEditorFragment build() {
        HexTableFragment_ fragment_ = new HexTableFragment_();
        fragment_.setArguments(this.args);
        return fragment_;
    }
}

// Stand-in for android.databinding.DataBindingComponent, the interface the data binding processor
// generates (none runs here). The served runtime (com.android.databinding:library:1.3.1) names it;
// the app binds no adapters, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}

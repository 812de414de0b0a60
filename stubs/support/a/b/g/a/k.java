// Stand-in for the support library's fragment manager type, as the app passes it around.
package a.b.g.a;

public abstract class k {
    /** The platform's fragment manager that does the work. */
    public abstract android.app.FragmentManager platform();
}

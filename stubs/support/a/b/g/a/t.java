// Stand-in for the support library's fragment transaction.
package a.b.g.a;

public abstract class t {
    /** Puts the fragment into the container with that id, in place of what it holds. */
    public abstract t d(int containerViewId, f fragment);

    /** Adds the transaction to the back stack under that name. */
    public abstract t b(String name);

    /** Commits the transaction. */
    public abstract int c();
}

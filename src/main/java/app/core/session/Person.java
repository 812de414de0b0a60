/*
 * Plain holder for the logged-in person's id, names and role, which Session.loadSession fills from
 * the login JSON.
 */
package app.core.session;

public class Person {
    public int id;
    public String firstName;
    public String lastName;
    public int role;

    public Person(int id, String email, String firstName, String lastName, int role) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.role = role;
    }

    @Override
    public String toString() {
        // Joins first and last name with a semicolon, so first name "A" and last name "B" give
        // "A;B".
        return new StringBuilder()
                        .append(firstName)
                        .append(";")
                        .append(lastName)
                        .append("")
                        .toString();
    }

}

package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * A user (crew member) who can log on to the vessel.
 */
public class User implements Comparable<User> {
    private String userId;
    private int employeeNumber;
    private String userName;
    private String password;
    private int role;
    private String name;
    /**
     * Number of sessions the user has had on this vessel.
     */
    private int noOfLogins;
    /**
     * Start of the user's open session on this vessel, null when none is open.
     */
    private Long startOfCurrentSession;
    private boolean loggedOnOtherVessel;

    public User(String userId, int employeeNumber, String userName, String password, int role, String name) {
        this.userId = userId;
        this.employeeNumber = employeeNumber;
        this.userName = userName;
        this.password = password;
        this.role = role;
        this.name = name;
    }

    /**
     * Users with the most logins on this vessel come first; equal counts are ordered by name.
     */
    @Override
    public int compareTo(User o) {
        // The arguments are reversed so that users with more logins sort first. Integer.compare
        // cannot overflow, as a subtraction could.
        int c = Integer.compare(o.noOfLogins, noOfLogins);
        // String.valueOf turns a null name into "null", so a user with no name sorts as that text
        // and does not throw. Two users with equal counts and names compare as 0, so a TreeSet
        // keeps only one of them.
        return c != 0 ? c : String.valueOf(name).compareTo(String.valueOf(o.name));
    }

    public String getUserId() {
        return userId;
    }

    public int getNoOfLogins() {
        return noOfLogins;
    }

    public void setNoOfLogins(int noOfLogins) {
        this.noOfLogins = noOfLogins;
    }

    public Long getStartOfCurrentSession() {
        return startOfCurrentSession;
    }

    public void setStartOfCurrentSession(Long startOfCurrentSession) {
        this.startOfCurrentSession = startOfCurrentSession;
    }

    public void setLoggedOnOtherVessel(boolean loggedOnOtherVessel) {
        this.loggedOnOtherVessel = loggedOnOtherVessel;
    }

}

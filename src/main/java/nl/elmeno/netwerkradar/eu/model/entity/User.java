/*
 * A plain holder for the device's registration, filled through setters rather than a constructor.
 * The two Integer ids start as null, but their setters take an int, so once set they cannot go
 * back to null through this class; lastLogin starts at 0.
 */
package nl.elmeno.netwerkradar.eu.model.entity;

/**
 * The registered user of this device. id is the local row, userId the server's id; both stay null
 * until set.
 */
public class User {
    /**
     * Boxed so that null means not yet stored locally; a caller that unboxes it must check for
     * null first.
     */
    protected Integer id;
    /**
     * Same null rule as id, here for the id the server hands out at registration.
     */
    protected Integer userId;
    protected String userHash;
    protected String phoneNr;
    protected String providerId;
    protected String providerName;
    protected String type;
    protected long lastLogin;

    public Integer getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setUserId(int value) {
        this.userId = value;
    }

    public String getUserHash() {
        return this.userHash;
    }

    public void setUserHash(String value) {
        this.userHash = value;
    }

    public String getPhoneNr() {
        return this.phoneNr;
    }

    public void setPhoneNr(String value) {
        this.phoneNr = value;
    }

    public String getProviderId() {
        return this.providerId;
    }

    public void setProviderId(String value) {
        this.providerId = value;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public void setProviderName(String value) {
        this.providerName = value;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public long getLastLogin() {
        return this.lastLogin;
    }

    public void setLastLogin(long value) {
        this.lastLogin = value;
    }
}

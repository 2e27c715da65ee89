/*
 * Holds the four sign-up values, set once by the constructor and read through one getter each. The
 * dates string goes through as given, such as the "07-March-2026" form that the registration test
 * expects the server to receive.
 */
package com.melbetra.models;

/**
 * The values RegisterActivity sends to signup.
 */
public class User {

    private String email;
    private String password;
    private String number_of_safty_tour_to_becompleted;
    private String dates;

    public User(String email, String password, String number_of_safty_tour_to_becompleted, String dates) {
        this.email = email;
        this.password = password;
        this.number_of_safty_tour_to_becompleted = number_of_safty_tour_to_becompleted;
        this.dates = dates;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getNumber_of_safty_tour_to_becompleted() {
        return number_of_safty_tour_to_becompleted;
    }

    public String getDates() {
        return dates;
    }
}

/*
 * Holds one phone number string, set once through the constructor and read back unchanged through
 * its getter.
 */
package com.dalvevo.manual_search;

public class ESDKPhoneNumber {

    /** Phone number **/
    private String phoneNumber;

    /** Constructor **/
    public ESDKPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber(){
        return this.phoneNumber;
    }
}

/*
 * Reuses ResLoginBean's fields, accessors and toString unchanged, adding nothing.
 */
package com.soldelor.app.response;

public class ResSelfInfoBean extends ResLoginBean {
    
}

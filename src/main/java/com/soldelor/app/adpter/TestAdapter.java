/*
 * Empty class with no members and no behavior.
 */
package com.soldelor.app.adpter;

public class TestAdapter {

}

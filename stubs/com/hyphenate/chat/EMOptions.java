// Stand-in for the Hyphenate chat SDK's EMOptions. The stand-in has no options to set: the
// chat server is the app's API server (System properties soldelor.host / soldelor.port).
package com.hyphenate.chat;

public class EMOptions {
}

package com.welrelia.orangedrivesafe.controller;

/**
 * MainMenuActivity keeps a field of this type; nothing calls into it.
 */
public class ConnectionDetector {
}

// Stand-in for the ad service's request (the service isn't rebuilt).
package com.google.ads;

public class AdRequest {
}

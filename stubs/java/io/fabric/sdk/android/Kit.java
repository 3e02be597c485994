// Stand-in for Fabric's Kit, the type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public class Kit {
}

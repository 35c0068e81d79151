/* Stand-in for Fabric's Kit, plain (see Fabric): the base type of the kits. */
package io.fabric.sdk.android;

public abstract class Kit {
}

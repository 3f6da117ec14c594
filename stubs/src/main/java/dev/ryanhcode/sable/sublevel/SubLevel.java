// Stand-in for Sable's SubLevel: a physics sub-level (a moving contraption of blocks).
package dev.ryanhcode.sable.sublevel;

public abstract class SubLevel {}

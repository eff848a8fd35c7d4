// Stand-in for the Play licensing library's Obfuscator: what a Policy keeps its stored answers with.
package com.google.android.vending.licensing;

public interface Obfuscator {
}

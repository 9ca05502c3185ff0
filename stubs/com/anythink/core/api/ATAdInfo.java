// Stand-in for the AnyThink ad SDK: the info of a shown ad (nothing of it is read here).
package com.anythink.core.api;

public class ATAdInfo {
}

// Stand-in for the host framework: names of columns and fields common to many tables.
package com.torravio.common;

public enum KnownCommonFields {
    FHASTA,
    VERSIONCONTROL
}

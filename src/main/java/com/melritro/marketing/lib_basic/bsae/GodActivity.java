/*
 * Empty AppCompatActivity subclass that adds no members or behavior of its own.
 */
package com.melritro.marketing.lib_basic.bsae;

import androidx.appcompat.app.AppCompatActivity;

public class GodActivity extends AppCompatActivity {
}

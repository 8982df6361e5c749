/*
 * Abstract activity base that makes onCreate public and simply delegates it to AppCompatActivity.
 */
package ru.briberia.core.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState)
}

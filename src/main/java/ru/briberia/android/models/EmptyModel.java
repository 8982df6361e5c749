package ru.briberia.android.models;

/**
 * Response model to use it if response is empty
 */
public class EmptyModel {
}

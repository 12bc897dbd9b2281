/*
 * Plain bean holding one author string; SubjectSettings nests it inside its JSON.
 */
package com.elnoren.mobile.group;

/**
 * 网页资源的来源：作者。
 */
public class SourceConfig {
    private String author;

    public SourceConfig() {
    }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
}

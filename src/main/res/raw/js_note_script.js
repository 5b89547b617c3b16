// Script the recipe view links into each note page: media fit the page, and a tap on a picture goes to the
// app's MediaClickListener (picture URI, the link around it, its index).
document.addEventListener("DOMContentLoaded", function() {
    var imgs = document.getElementsByTagName("img");
    for (var i = 0; i < imgs.length; i++) {
        imgs[i].style.maxWidth = "100%";
        imgs[i].setAttribute("data-index", i);
        imgs[i].addEventListener("click", function(e) {
            var link = this.parentNode;
            while (link && link.tagName != "A") link = link.parentNode;
            if (window.MediaClickListener) {
                e.preventDefault();
                MediaClickListener.onClick(this.src, link ? link.href : "", this.getAttribute("data-index"));
            }
        });
    }
});
